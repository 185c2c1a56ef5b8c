/*
 * Parses a paged comment reply whose "data" is an object with an "items" array and a "total"
 * count. Items become CommentModel objects appended to commArrayList, and total is stored as a
 * string. Each key is optional and read only when present and non-null. Any other status records
 * the code and message in the inherited error fields.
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

public class BizPluginTrendTotalModel extends BizModel {

  private ArrayList<CommentModel> commArrayList = new ArrayList<CommentModel>();

  private String total;

  public ArrayList<CommentModel> getCommArrayList() {
    return commArrayList;
  }

  public void setCommArrayList(ArrayList<CommentModel> commArrayList) {
    this.commArrayList = commArrayList;
  }

  public String getTotal() {
    return total;
  }

  public void setTotal(String total) {
    this.total = total;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    if (Constants.DEBUG_MODE) {
      LDebug.o(this, jsonData.toString());
    }
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      if (!responseJson.isNull("data")) {
        JSONObject jo = responseJson.getJSONObject("data");

        if(!jo.isNull("items")) {
          // items is fetched as a string and parsed again into an array, the same way the plain
          // trend-list parser treats data.
          JSONArray msgJsonArray = new JSONArray(jo.getString("items"));// 获取items
          for (int i = 0; i < msgJsonArray.length(); i++) {
            CommentModel msgModel = new CommentModel();// 创建对象
            msgModel.parsJson(msgJsonArray.getJSONObject(i));
            commArrayList.add(msgModel);
          }
        }

        // Read after items, so an exception while parsing an item leaves total unset for this
        // reply.
        if(!jo.isNull("total")){
          setTotal(jo.getString("total"));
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
}//end of BizPluginTrendTotalModel
