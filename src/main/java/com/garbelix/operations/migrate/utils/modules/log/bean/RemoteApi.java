/*
 * Holds the remote_api switch and a bit mask choosing which HTTP status ranges count as
 * reportable. parseFromJson overwrites the defaults (off 0, filter CODE_400 | CODE_500, which is
 * 0x18) only with values found in the remote_api block. isValidResponseCode then tests a status
 * code against that mask.
 */
package com.garbelix.operations.migrate.utils.modules.log.bean;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote api log
 */
public class RemoteApi {
  public static final String TAG = "RemoteApi";

  /**
   * Each constant is one bit for one hundred-range, so they combine with |; for example CODE_300 |
   * CODE_500 is 0x14.
   */
  public static final int CODE_100 = 0x1;
  public static final int CODE_200 = 0x2;
  public static final int CODE_300 = 0x4;
  public static final int CODE_400 = 0x8;
  public static final int CODE_500 = 0x10;
  /**
   * off
   */
  public int off = 0;

  /**
   * filter api
   */
  public int filter = CODE_400 | CODE_500;

  @NonNull
  public static RemoteApi parseFromJson(JSONObject jsonObject) {
    RemoteApi remoteApi = new RemoteApi();

    try {
      if (!jsonObject.isNull("remote_api")) {
        JSONObject remote = jsonObject.getJSONObject("remote_api");
        // off is read before filter, so a non-integer off makes the exception skip filter and the
        // default mask stays.
        if (!remote.isNull("off")) {
          remoteApi.setOff(remote.getInt("off"));
        }

        if (!remote.isNull("filter")) {
          remoteApi.setFilter(remote.getInt("filter"));
        }
      }
    } catch (JSONException e) {
      Log.e(TAG, "", e);
    }
    return remoteApi;
  }

  public int getOff() {
    return off;
  }

  public void setOff(int off) {
    this.off = off;
  }

  public int getFilter() {
    return filter;
  }

  /**
   * Bit mask of CODE_* flags selecting which response code ranges are reported
   * @param filter
   */
  public void setFilter(int filter) {
    this.filter = filter;
  }

  public boolean isOpen() {
    return this.off != 1;
  }

  /**
   * Picks the bit for the code's hundred-range: with the default 0x18, 404 tests CODE_400 and
   * gives true, and 302 tests CODE_300 and gives false. Exactly 200 gives false for every mask,
   * and codes outside 100 to 599, such as 0 or 700, give true.
   */
  public boolean isValidResponseCode(int code) {
    boolean result = true;
    if (100 <= code && code < 200 ) {
      result = (filter & CODE_100) != 0;
    }
    else if (200 <= code && code < 300 ) {
      if(code == 200){
        result = false;
      }
      else {
        result = (filter & CODE_200) != 0;
      }
    }
    else if (300 <= code && code < 400) {
      result = (filter & CODE_300) != 0;
    }
    else if (400 <= code && code < 500) {
      result = (filter & CODE_400) != 0;
    }
    else if (500 <= code && code < 600) {
      result = (filter & CODE_500) != 0;
    }
    return result;
  }
}
