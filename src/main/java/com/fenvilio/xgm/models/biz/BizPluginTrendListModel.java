/*
 * Parses a reply whose "data" holds a list of comments. On "success", each element becomes a
 * CommentModel appended to commArrayList. On any other status, the code and message go into the
 * inherited error fields.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.CommentModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizPluginTrendListModel extends BizModel {

  /**
   * Created empty and only appended to by parsJson, so repeated parses on one instance accumulate
   * entries from every reply.
   */
  private ArrayList<CommentModel> commArrayList = new ArrayList<CommentModel>();

  public ArrayList<CommentModel> getCommArrayList() {
    return commArrayList;
  }

  public void setCommArrayList(ArrayList<CommentModel> commArrayList) {
    this.commArrayList = commArrayList;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    if (Constants.DEBUG_MODE) {
      LDebug.o(this, jsonData.toString());
    }
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      if (!responseJson.isNull("data")) {
        // data is fetched as a string and parsed again into an array before the loop.
        JSONArray msgJsonArray = new JSONArray(responseJson.getString("data"));// 获取data
        for (int i = 0; i < msgJsonArray.length(); i++) {
          CommentModel msgModel = new CommentModel();// 创建对象
          msgModel.parsJson(msgJsonArray.getJSONObject(i));
          commArrayList.add(msgModel);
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
}//end of BizPluginTrendListModel
