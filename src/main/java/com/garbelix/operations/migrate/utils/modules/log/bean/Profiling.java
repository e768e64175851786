/*
 * Parses the top-level profiling JSON into one FlowLog and one RemoteApi, handing each sub-block
 * to its own parser. The object parseFromJson returns always has both members set, since fresh
 * defaults are used unless the profiling key is present.
 */
package com.garbelix.operations.migrate.utils.modules.log.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Profiling {
  public static final String TAG = "Profiling";

  /**
   * These match the off values that isOpen tests in FlowLog and RemoteApi, where only 1 means
   * closed.
   */
  public static final int OPEN = 0;

  public static final int CLOSE = 1;

  /**
   * flow log profiling
   */
  public FlowLog flowLog;

  /**
   * remote api profiling
   */
  public RemoteApi remoteApi;

  @NonNull
  public static Profiling parseFromJson(String jsonString) {
    Profiling profiling = new Profiling();
    FlowLog flowLog = new FlowLog();
    RemoteApi remoteApi = new RemoteApi();

    // A null or empty string, invalid JSON or a missing profiling key all end with defaults: both
    // logs open and the remote filter covering 4xx and 5xx.
    if (!TextUtils.isEmpty(jsonString)) {
      try {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (!jsonObject.isNull("profiling")) {
          JSONObject profilingObject = jsonObject.getJSONObject("profiling");
          flowLog = FlowLog.parseFromJson(profilingObject);
          remoteApi = RemoteApi.parseFromJson(profilingObject);
        }
      } catch (JSONException e) {
        Log.e(TAG, "", e);
      }
    } else {
      Log.w(TAG, "meata data is null.");
    }

    profiling.setFlowLog(flowLog);
    profiling.setRemoteApi(remoteApi);
    return profiling;
  }

  public FlowLog getFlowLog() {
    return flowLog;
  }

  public void setFlowLog(FlowLog flowLog) {
    this.flowLog = flowLog;
  }

  public RemoteApi getRemoteApi() {
    return remoteApi;
  }

  public void setRemoteApi(RemoteApi remoteApi) {
    this.remoteApi = remoteApi;
  }
}
