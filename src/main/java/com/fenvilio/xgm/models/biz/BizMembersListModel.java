/*
 * Parses a member-list reply. On a "success" status, each object in the "data" array becomes a
 * UserModel appended to membersList. Other statuses leave the list as it is and set no error
 * fields.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.models.data.UserModel;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizMembersListModel  extends BizModel {

  private ArrayList<UserModel> membersList = new ArrayList<UserModel>();

  public List<UserModel> getMembersList() {
    return membersList;
  }

  public void setMembersList(ArrayList<UserModel> membersList) {
    this.membersList = membersList;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      // data is fetched as a string and parsed again into an array. A missing data key throws
      // JSONException.
      JSONArray msgJsonArray = new JSONArray(responseJson.getString("data"));// 获取data
      for (int i = 0; i < msgJsonArray.length(); i++) {
        UserModel member = new UserModel();// 创建对象
        member.parsJson(msgJsonArray.getJSONObject(i));
        membersList.add(member);
      }
    }
  }
}
