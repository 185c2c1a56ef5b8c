/*
 * Parses a single community-message reply. On "success" with non-null "data", that object fills a
 * new CommunityMessageModel that replaces currentMsg. Other statuses fill the inherited error code
 * and message fields and leave currentMsg unchanged.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.CommunityMessageModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isHandle comes from "ishandle" in "data", when the reply has one.
 */
public class BizMessageModel extends BizModel {

  private CommunityMessageModel currentMsg;
  private String isHandle;

  public CommunityMessageModel getCurrentMsg() {
    return currentMsg;
  }

  public void setCurrentMsg(CommunityMessageModel currentMsg) {
    this.currentMsg = currentMsg;
  }

  public String getIsHandle() {
    return isHandle;
  }

  public void setIsHandle(String isHandle) {
    this.isHandle = isHandle;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      if(! responseJson.isNull("data")){
        currentMsg = new CommunityMessageModel();
        currentMsg.parsJson(responseJson.getJSONObject("data"));
        // When ishandle is missing or null, isHandle keeps its previous value, which is null on a
        // fresh instance.
        if (!responseJson.getJSONObject("data").isNull("ishandle")) {
          setIsHandle(responseJson.getJSONObject("data").getString("ishandle"));
        }
      }
    }else{
      if (Constants.DEBUG_MODE) {
        LDebug.o(this, "status is not success");
      }
      setErrorCode(String.valueOf(responseJson.getInt("code")));
      setMsg(responseJson.getString("message"));
      setError(responseJson.getString("message"));
    }
  }

}
