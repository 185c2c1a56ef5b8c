/*
 * Parses a single check-in reply. On "success" with non-null "data", that object fills a new
 * SigninItemModel stored as signinItemModel. Otherwise the code and message are recorded as
 * errors.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.SigninItemModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizPluginCheckInModel extends BizModel {
  /**
   * getMsg and setMsg are overridden to use this field, so the failure message set in parsJson is
   * what getMsg returns.
   */
  private String msg;

  private SigninItemModel signinItemModel;

  @Override
  public String getMsg() {
    return msg;
  }

  /**
   * @param msg the msg to set
   */
  @Override
  public void setMsg(String msg) {
    this.msg = msg;
  }

  public SigninItemModel getSigninItemModel() {
    return signinItemModel;
  }

  public void setSigninItemModel(SigninItemModel signinItemModel) {
    this.signinItemModel = signinItemModel;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    if (Constants.DEBUG_MODE) {
      LDebug.o(this, jsonData.toString());
    }
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      if(! responseJson.isNull("data")) {
        signinItemModel = new SigninItemModel();
        // getJSONObject requires data to be an object; a string or array value throws
        // JSONException out of parsJson.
        signinItemModel.parsJson(responseJson.getJSONObject("data"));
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
}//end of BizPluginCheckInModel
