/*
 * Parses a single-ticket reply into a new TicketModel built from the "data" object. Message text
 * is kept in this class's own msg field through overrides of getMsg and setMsg. On a status other
 * than "success", the code and message go to the error setters.
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizTicketModel extends BizModel{
    private TicketModel ticket ;
    /**
     * Backs the getMsg and setMsg overrides below, so getMsg returns only what was stored through
     * this class's setMsg.
     */
    private String msg;

    public TicketModel getTicket() {
        return ticket;
    }

    public void setTicket(TicketModel ticket) {
        this.ticket = ticket;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject=new JSONObject(json);
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                       JSONObject data =  jsonObject.getJSONObject("data");
                        ticket = new TicketModel();
                        ticket.parsJson(data);
                }
            } else {
                if (Constants.DEBUG_MODE) {
                    LDebug.o(this, "status is not success");
                }
                this.setErrorCode(String.valueOf(jsonObject.getInt("code")));
                // This call dispatches to the override above, so the message lands in this class's
                // msg field.
                this.setMsg(jsonObject.getString("message"));
                this.setError(jsonObject.getString("message"));
            }
        }

    }
