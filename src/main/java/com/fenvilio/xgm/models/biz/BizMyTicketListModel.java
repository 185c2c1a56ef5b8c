/*
 * Parses a ticket-list reply into TicketModel objects. When DEBUG_MODE is on, the raw reply is
 * logged first. A "success" status with non-null "data" then appends one parsed TicketModel per
 * array element to ticketList. Any other status copies the code and message into the inherited
 * error fields.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 获取我的奖券列表
 */
public class BizMyTicketListModel extends BizModel{

  /**
   * Starts empty and is appended to on each parse, never cleared, so reusing an instance for a
   * second reply keeps the first reply's tickets.
   */
  private ArrayList<TicketModel> ticketList = new ArrayList<TicketModel>();
  /**
   * <b>Summary: </b>
   * 奖券列表信息
   * @return 我的奖券列表
   */
  public ArrayList<TicketModel> getTicketList() {
    return ticketList;
  }

  public void setTicketList(ArrayList<TicketModel> ticketList) {
    this.ticketList = ticketList;
  }

  @Override
  public void parsJson(String jsonData) throws JSONException {
    if (Constants.DEBUG_MODE) {
      LDebug.o(this, jsonData.toString());
    }
    JSONObject responseJson = new JSONObject(jsonData);
    if ("success".equals(responseJson.getString("status"))) {
      if(! responseJson.isNull("data")) {
        // getJSONArray needs data to be an actual array; any other value type throws JSONException
        // here.
        JSONArray msgJsonArray = responseJson.getJSONArray("data");// 获取data
        for (int i = 0; i < msgJsonArray.length(); i++) {
          TicketModel ticket = new TicketModel();// 创建对象
          ticket.parsJson(msgJsonArray.getJSONObject(i));
          ticketList.add(ticket);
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
}
