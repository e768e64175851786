package com.garbelix.operations.migrate.utils.modules.matcher;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.matcher.domain.IURLDomain;
import com.garbelix.operations.migrate.utils.modules.matcher.query.EmptyQuery;
import com.garbelix.operations.migrate.utils.modules.matcher.query.IURLQuery;
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.operations.migrate.utils.modules.matcher.service.IURLService;

import java.util.Locale;

/**
 *
 * Basic URL implementation class
 * <p>
 * the format is: scheme://service.domain/query
 */
public abstract class BaseURLMatcher implements IURLMatcher {
  public static final String TAG = "BaseURLMatcher";

  @Override
  public String URL() {
    IURLScheme scheme = scheme();
    IURLService service = service();
    IURLDomain domain = domain();
    IURLQuery query = query();
    String queryValue = query.query();
    String schemeValue = scheme.scheme();
    String serviceValue = service.service();
    String domainValue = domain.domain();
    StringBuilder sb = new StringBuilder(String.format(Locale.US, "%s://%s.%s", schemeValue, serviceValue, domainValue));
    if (!TextUtils.isEmpty(queryValue)) {
      // A slash is added only when the query lacks one, so v1/items and /v1/items both end as
      // .../v1/items.
      if (!queryValue.startsWith("/"))
        sb.append("/");
      sb.append(queryValue);
    }
    Log.d(TAG, "url:" + sb.toString());
    return sb.toString();
  }

  @NonNull
  public abstract IURLDomain domain();

  @NonNull
  public abstract IURLScheme scheme();

  /**
   * <p>
   * default is an empty query
   * subclasses may override it
   */
  @NonNull
  public IURLQuery query() {
    // Subclasses override this to add a path; URL() appends nothing when the query value is null
    // or empty.
    return new EmptyQuery();
  }

  @NonNull
  public abstract IURLService service();
}
