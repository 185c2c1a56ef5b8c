/*
 * Parses a ticket info reply: when "status" is "success" and "data" is not null, the data object
 * is parsed into a new TicketInfoModel; any other status fills the inherited error code, msg and
 * error from "code" and "message".
 */
package com.fenvilio.xgm.models.biz;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.TicketInfoModel;
import com.fenvilio.xgm.utils.LDebug;
import com.bravovex.biz.http.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizTicketInfoModel extends BizModel{
    /**
     * Null until a successful reply with data is parsed; a failed reply leaves any earlier value
     * in place.
     */
    private TicketInfoModel  ticketInfoModel;

    public TicketInfoModel getTicketInfoModel() {
        return ticketInfoModel;
    }

    public void setTicketInfoModel(TicketInfoModel ticketInfoModel) {
        this.ticketInfoModel = ticketInfoModel;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        if (Constants.DEBUG_MODE)
            LDebug.o(this, json.toString());
        JSONObject jsonObject = new JSONObject(json);
        {
            if ("success".equals(jsonObject.getString("status"))) {
                if (!jsonObject.isNull("data")) {
                    // getJSONObject throws JSONException if "data" is present but is not an
                    // object, for instance a string or an array.
                    JSONObject dataObject= jsonObject.getJSONObject("data");

                    ticketInfoModel = new TicketInfoModel();
                    ticketInfoModel.parsJson(dataObject);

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
