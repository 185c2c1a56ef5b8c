/*
 * Parses a check-in list reply whose "data" is an object holding an "items" array and a "total"
 * value. Each item becomes a SigninItemModel appended to signinList, and total is stored as a
 * string. Either key may be absent without affecting the other. On a non-success status, the code
 * and message are recorded, and the message goes to this class's own msg field through the
 * overridden setMsg.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.SigninItemModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizPluginCheckInListModel extends BizModel {
  /**
   * getMsg and setMsg are overridden to read and write this field, so the failure message stored
   * by parsJson is what getMsg returns from here.
   */
  private String msg;
  private String total;

  private List<SigninItemModel> signinList = new ArrayList<>();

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

  /**
   * @return the total
   */
  public String getTotal() {
    return total;
  }

  /**
   * @param total the total to set
   */
  public void setTotal(String total) {
    this.total = total;
  }

  /**
   * @return the signinList
   */
  public List<SigninItemModel> getSigninList() {
    return signinList;
  }

  /**
   * @param signinList the signinList to set
   */
  public void setSigninList(List<SigninItemModel> signinList) {
    this.signinList = signinList;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    if (Constants.DEBUG_MODE) {
      LDebug.o(this, jsonData.toString());
    }
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      if(! responseJson.isNull("data")) {
        JSONObject jsonObject = responseJson.getJSONObject("data");
        if (!jsonObject.isNull("items")) {
          JSONArray jsonArray = jsonObject.getJSONArray("items");
          for (int i = 0; i < jsonArray.length(); i++) {
            SigninItemModel signinItemModel = new SigninItemModel();// 创建对象
            signinItemModel.parsJson(jsonArray.getJSONObject(i));
            signinList.add(signinItemModel);
          }
        }
        if (!jsonObject.isNull("total")) {
          // total is assigned directly rather than through setTotal. A data object without total
          // leaves it null on a fresh instance.
          total = jsonObject.getString("total");
        }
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
}//end of BizPluginCheckInListModel
