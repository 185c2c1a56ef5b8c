/*
 * Reads a count reply. On "success" the "data" value is stored as the string msgNum. Otherwise the
 * code and message go into the inherited error fields.
 */
package com.fenvilio.xgm.models.biz;

import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 获取 mainpager的num
 */
public class BizMsgNumModel extends BizModel {
  private String msgNum;

  /**
   * <b>Summary: </b>
   * 获取信息个数
   *
   * @return msgNum
   */
  public String getMsgNum() {
    return msgNum;
  }

  /** <b>Summary: </b>
   * 设置信息个数
   *
   * @param msgNum message number
   *
   */
  public void setMsgNum(String msgNum) {
    this.msgNum = msgNum;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      // A null data leaves msgNum unchanged, which is null on a fresh instance, so callers must
      // handle a null count.
      if(! responseJson.isNull("data")){
        setMsgNum(responseJson.getString("data"));
      }
    }else{
      setErrorCode(String.valueOf(responseJson.getInt("code")));
      setMsg(responseJson.getString("message"));
      setError(responseJson.getString("message"));
    }
  }
}
