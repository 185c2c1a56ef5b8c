/*
 * Parses a JSON reply into a list of LetterCommunityModel entries. parsJson reads the top-level
 * status. On "success" it turns each object in the "data" array into a model and appends it to
 * letterCommList. Otherwise it copies the numeric code and the message into the inherited error
 * fields.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.models.data.LetterCommunityModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 私信社团类
 */
public class BizLetterCommListModel extends BizModel {

  /**
   * Created empty, so getLetterCommList returns a list even before any parse. parsJson appends
   * without clearing, so a second call adds to the entries already here.
   */
  private ArrayList<LetterCommunityModel> letterCommList = new ArrayList<LetterCommunityModel>();

  /**
   * <b>Summary:</b>
   * 获取私信社团列表
   * @return Returns the community list.
   */
  public ArrayList<LetterCommunityModel> getLetterCommList() {
    return letterCommList;
  }

  /**
   * <b>Summary:</b>
   * 设置私信社团列表
   * @param letterCommList The community list to set.
   */
  public void setLetterCommList(ArrayList<LetterCommunityModel> letterCommList) {
    this.letterCommList = letterCommList;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      // A null or missing data field under a success status leaves the list as it was instead of
      // failing.
      if(!responseJson.isNull("data")){
        JSONArray msgJsonArray = responseJson.getJSONArray("data");// 获取data
        for (int i = 0; i < msgJsonArray.length(); i++) {
          LetterCommunityModel msgModel = new LetterCommunityModel();// 创建对象
          msgModel.parseJson(msgJsonArray.getJSONObject(i));
          letterCommList.add(msgModel);
        }
      }
    }else {
      LDebug.o(this, "获取私信社团列表失败");
      setErrorCode(String.valueOf(responseJson.getInt("code")));
      setMsg(responseJson.getString("message"));
      setError(responseJson.getString("message"));
    }
  }
}
