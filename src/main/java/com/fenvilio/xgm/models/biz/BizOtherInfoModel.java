/*
 * Parses a user-profile reply into a UserModel. On "success" with non-null "data", a new UserModel
 * is filled from that object and replaces user. Otherwise the code and message go into the
 * inherited error fields. resultCode and photoUrl are not set by parsJson and change only through
 * their setters.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizOtherInfoModel extends BizModel {

  private UserModel user;
  private String resultCode;
  private String photoUrl;

  public UserModel getUser() {
    return user;
  }

  public void setUser(UserModel user) {
    this.user = user;
  }

  public String getResultCode() {
    return resultCode;
  }

  public void setResultCode(String resultCode) {
    this.resultCode = resultCode;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    if (Constants.DEBUG_MODE) {
      LDebug.o(this, jsonData.toString());
    }
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      if(! responseJson.isNull("data")) {
        user = new UserModel();
        // data is fetched as a string and parsed again into a JSONObject before UserModel reads
        // it.
        user.parsJson(new JSONObject(responseJson.getString("data")));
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
