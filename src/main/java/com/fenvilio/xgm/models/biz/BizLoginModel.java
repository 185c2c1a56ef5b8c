/*
 * Handles a login reply. On a "success" status, the string under "data" is stored as the token of
 * the shared CurrentUserInfo user, so later code reads the token there rather than from this
 * object. On any other status, the code and message go into the inherited error fields. account is
 * only held for callers, and parsJson does not read it.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、登录系统
 * 2、获取UserInfo 的Token
 */
public class BizLoginModel extends BizModel {

  private JSONObject account = null;

  /**
   * <b>Summary:</b>
   * 获取账号密码
   *
   * @return Returns the account.
   */
  public JSONObject getAccount() {
    return account;
  }

  /**
   * <b>Summary:</b>
   * 设置账号密码
   *
   * @param account The account to set.
   */
  public void setAccount(JSONObject account) {
    this.account = account;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    if (Constants.DEBUG_MODE) {
      LDebug.o(this, jsonData.toString());
    }
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      if(! responseJson.isNull("data")) {
        String token = responseJson.getString("data");
        CurrentUserInfo.getUserInfo().setToken(token);
      }
    } else {
      if (Constants.DEBUG_MODE) {
        LDebug.o(this, "status is not success");
      }
      // getInt throws JSONException if code is missing or not a number, so such a failed reply
      // ends the parse before the message is read.
      setErrorCode(String.valueOf(responseJson.getInt("code")));
      setMsg(responseJson.getString("message"));
      setError(responseJson.getString("message"));
    }
  }

}//end of BizLoginModel
