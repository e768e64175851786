/*
 * Holds the flow_log switch and a list of strings read from a profiling JSON object. parseFromJson
 * starts from defaults (off 0, vips null) and overwrites only fields present and non-null, so a
 * missing block still yields an object.
 */
package com.garbelix.operations.migrate.utils.modules.log.bean;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.utils.JsonParserUtils;
import com.garbelix.operations.migrate.utils.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stream log
 */
public class FlowLog {
  public static final String TAG = "FlowLog";

  /**
   * off
   */
  public int off = 0;

  /**
   * vips list
   */
  public List<String> vips;

  @NonNull
  public static FlowLog parseFromJson(JSONObject jsonObject) {
    FlowLog flowLog = new FlowLog();

    try {
      // off is read before vips, so if off is not an int the exception skips vips and both keep
      // their defaults.
      if(!jsonObject.isNull("flow_log")){
        JSONObject flow = jsonObject.getJSONObject("flow_log");
        if(!flow.isNull("off")){
          flowLog.setOff(flow.getInt("off"));
        }
        if(!flow.isNull("vips")){
          flowLog.setVips(JsonParserUtils.getStringListFromJson(flow, "vips"));
        }
      }
    } catch (JSONException e) {
      Log.e(TAG, "", e);
    }
    return flowLog;
  }

  public int getOff() {
    return off;
  }

  public void setOff(int off) {
    this.off = off;
  }

  public List<String> getVips() {
    return vips;
  }

  public void setVips(List<String> vips) {
    this.vips = vips;

  }

  /**
   * Any off other than 1, such as 0 or 2, counts as open.
   */
  public boolean isOpen() {
    return this.off != 1;
  }
}
