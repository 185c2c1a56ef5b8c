/*
 * Parses a bare JSON array of messages, with no status wrapper, into MessageModel objects. Only
 * those whose isHandle is the string "0" are appended to msgArrayList. msgNum is not set by
 * parsJson.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.models.data.MessageModel;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <b>通知信息列表</b>
 */
public class BizMailListModel extends BizModel {


  // 信息个数
  private String msgNum;

  private ArrayList<MessageModel> msgArrayList = new ArrayList<MessageModel>();

  public String getMsgNum() {
    return msgNum;
  }

  public void setMsgNum(String msgNum) {
    this.msgNum = msgNum;
  }

  public ArrayList<MessageModel> getMsgArrayList() {
    return msgArrayList;
  }

  public void setMsgArrayList(ArrayList<MessageModel> msgArrayList) {
    this.msgArrayList = msgArrayList;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    // The whole reply must be an array. An object, such as a status envelope, throws JSONException
    // here.
    JSONArray msgJsonArray = new JSONArray(jsonData);// 获取data
    for (int i = 0; i < msgJsonArray.length(); i++) {
      MessageModel msgModel = new MessageModel();// 创建对象
      msgModel.parsJson(msgJsonArray.getJSONObject(i));
      // 只保留未处理的信息
      if("0".equals(msgModel.getIsHandle())) {
        msgArrayList.add(msgModel);
      }

    }
  }
}
