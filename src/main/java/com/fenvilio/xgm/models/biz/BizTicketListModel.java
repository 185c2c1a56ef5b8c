/*
 * Parses a ticket list reply whose tickets sit two levels down, under data.items. On "success",
 * each item becomes a TicketModel appended to ticketList; on any other status, "code" and
 * "message" fill the inherited error fields.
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

public class BizTicketListModel extends BizModel {
    /**
     * Never cleared by parsing, so each call adds to whatever the list already holds.
     */
    private ArrayList<TicketModel> ticketList = new ArrayList<TicketModel>();

    public ArrayList<TicketModel> getTicketList() {
        return ticketList;
    }

    public void setTicketList(ArrayList<TicketModel> ticketList) {
        this.ticketList = ticketList;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject = new JSONObject(json);
        {
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // A null or absent "items" key, like a null "data", leaves the list untouched
                    // and sets no error.
                    if  (!dataObject.isNull("items")) {
                        JSONArray msgJsonArray = dataObject.getJSONArray("items");
                        for (int i = 0; i < msgJsonArray.length(); i++) {
                            TicketModel ticket = new TicketModel();
                            // An item that is not a JSON object throws JSONException here, after
                            // the earlier items were already added.
                            ticket.parsJson(msgJsonArray.getJSONObject(i));
                            ticketList.add(ticket);
                        }
                    }


                }
            } else {
                if (Constants.DEBUG_MODE) {
                    LDebug.o(this, "status is not success");
                }
                this.setErrorCode(String.valueOf(jsonObject.getInt("code")));
                this.setMsg(jsonObject.getString("message"));
                this.setError(jsonObject.getString("message"));
            }
        }

    }
}
