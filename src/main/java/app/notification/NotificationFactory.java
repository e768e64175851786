/*
 * Contract for posting a notification from given data, with channel and request-code constants its
 * implementations share.
 */
package app.notification;

import android.app.Application;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;

public interface NotificationFactory {
  String CHANNEL_ID = "100001";
  String CHANNEL_NAME = "TS";
  int DEFAULT_REQUEST_CODE = 1;

  void show(Application application,
            NotificationData data,
            IGGTSHybridAppearance hybridAppearance);

}
