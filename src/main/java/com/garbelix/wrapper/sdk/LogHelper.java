package com.garbelix.wrapper.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.jarvis.utils.JDeviceUtil;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.jarvis.utils.log.adapter.JLogbackAdapter;
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter;
import com.syvitia.util.LogUtils;

import org.jetbrains.annotations.NotNull;

public class LogHelper {

  /**
   * One filter shared by all calls; only the first call creates it and registers a log adapter.
   */
  private static LowLogFilter lowLogFilter;

  private static class LowLogFilter implements JLogFilter {

    private boolean isValid;

    public void setValid(boolean isValid) {
      this.isValid = isValid;
    }

    /**
     * Accepts or drops every entry alike; the entry content is not examined.
     */
    @Override public boolean onValid(@NotNull JLogEntity entity) {
      return isValid;
    }
  }

  /**
   * Only the first call's context and logName are used; later calls change just the isValid flag,
   * so the log adapter is added exactly once.
   */
  public static void addLogAdapter(Context context, String logName, boolean isValid) {
    if (lowLogFilter == null) {
      lowLogFilter = new LowLogFilter();
      lowLogFilter.setValid(isValid);
      JLogUtils.addLogAdapter(new JLogbackAdapter(context, logName, lowLogFilter));
    } else {
      lowLogFilter.setValid(isValid);
    }
  }

  /**
   * 初始化日志模块
   *
   * @param context context
   * @param propertyName 配置
   * @return boolean
   */
  public static boolean init(Context context, String propertyName) {
    // Logging is initialized before the check, so init always sets up LogUtils whatever the
    // result.
    LogUtils.init(context);
    LogUtils.loadDefaultLogAdapters();

    return isPropertySetToPackageName(context, propertyName);
  }

  /**
   * 判断是否已配置特征值
   *
   * @param context context
   * @param propertyName propertyName
   * @return boolean
   */
  private static boolean isPropertySetToPackageName(Context context, String propertyName) {

    try {
      // propertyName is used as a system property name. The result is true only when that property
      // exists and equals this app's package name; any exception counts as false.
      String propertyValue = JDeviceUtil.getSystemProperty(propertyName);
      if (!TextUtils.isEmpty(propertyValue) &&
          TextUtils.equals(JDeviceUtil.getAppPackageName(context), propertyValue)) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
