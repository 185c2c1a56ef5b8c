/*
 * Handles a reply that carries a single count. On "success" with non-null "data", the data value
 * becomes goodNum and isGood is set to the string "true". Other statuses record the code and
 * message as errors and leave both fields unchanged. currentPlug is not touched by parsJson.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.ActPluginModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizPluginTrendModel extends BizModel {
  private String goodNum;

  private String isGood;

  private ActPluginModel currentPlug;

  public String getGoodNum() {
    return goodNum;
  }

  public void setGoodNum(String goodNum) {
    this.goodNum = goodNum;

  }

  public ActPluginModel getCurrentPlug() {
    return currentPlug;
  }

  public void setCurrentPlug(ActPluginModel currentPlug) {
    this.currentPlug = currentPlug;
  }

  public String getIsGood() {
    return isGood;
  }

  public void setIsGood(String isGood) {
    this.isGood = isGood;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    if (Constants.DEBUG_MODE) {
      LDebug.o(this, jsonData.toString());
    }
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      if(! responseJson.isNull("data")) {
        setGoodNum(responseJson.getString("data"));
        // isGood is set only here and only to "true". Nothing in parsJson sets it back, so a later
        // failed reply keeps the earlier value.
        setIsGood("true");
      }
    } else {
      if (Constants.DEBUG_MODE) {
        LDebug.o(this, "status is not success");
      }
      setErrorCode(String.valueOf(responseJson.getInt("code")));
      setMsg(responseJson.getString("message"));
      setError(responseJson.getString("message"));
    }
  }
}
