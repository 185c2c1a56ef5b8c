/*
 * Sends ticket requests and turns their responses into models. Each public request method builds a
 * fresh CommunicatorModel with an address and optional body fields, sets the inherited connection
 * and launch styles, hands the model over with setBizData and then calls start(). The overridden
 * hooks handle the reply. parsBizResult accepts only status 200 or 201, and parsBizSuccess parses
 * the body into a BizTicketModel. For any other status except 410 and 415, parsBizFailed builds a
 * BizHSCErrorModel.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizTicketModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * Description:卡券
 */
public class BizClaimTicket extends AbsCommunicator {

    /**
     * Log tag used only by dealFaild when it reports a failed response.
     */
    private static final String TAG = "BizTicket";

    public BizClaimTicket(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    /**
     * Claims ticket id, so id "42" gives the address "/tickets/claim/42". The access token is
     * added to the body only when StringUtil.isStrEmpty reports it as not empty, so a call without
     * a token sends no access_token field.
     */
    public void claimTicket(String id, String token) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/tickets/claim/" + id);
        //requst entity  item
        if (!StringUtil.isStrEmpty(token)) {
            model.getBodyData().put("access_token", token);
        }
        setConnStyle(0);
        setLaunchStyle(0);
        setBizData(model);
        start();
    }

    /**
     * Uses the same address and the same optional-token rule as claimTicket. Only the launch style
     * differs: 4 here, 0 there.
     */
    public void deleteTicket(String id, String token) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/tickets/claim/" + id);
        //requst entity  item
        if (!StringUtil.isStrEmpty(token)) {
            model.getBodyData().put("access_token", token);
        }
        setConnStyle(0);
        setLaunchStyle(4);
        setBizData(model);
        start();
    }
    /**
     * Reads the caller's own view of ticket id with launch style 1, so "42" gives
     * "/tickets/42/me".
     */
    public void getMyTicketInfo(String id, String token) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/tickets/" + id + "/me");
        //requst entity  item
        if (!StringUtil.isStrEmpty(token)) {
            model.getBodyData().put("access_token", token);
        }
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(model);
        start();
    }
    /**
     * Checks a ticket in by code and password and sends no access token. Each field is added only
     * when not empty, so an empty code yields a request with no code field at all.
     */
    public void checkin(String ticket_code, String pwd) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/tickets/checkin");

        if (!StringUtil.isStrEmpty(pwd)) {
            model.getBodyData().put("password", pwd);
        }
        if (!StringUtil.isStrEmpty(ticket_code)) {
            model.getBodyData().put("code", ticket_code);
        }
        setConnStyle(0);
        setLaunchStyle(0);
        setBizData(model);
        start();
    }

    /**
     * Sends the same code and password fields as checkin, but to "/lotteries/exchange", and also
     * carries the access token when it is present.
     */
    public void exchangeCheckin(String ticket_code, String pwd, String token) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/lotteries/exchange");

        if (!StringUtil.isStrEmpty(pwd)) {
            model.getBodyData().put("password", pwd);
        }
        if (!StringUtil.isStrEmpty(ticket_code)) {
            model.getBodyData().put("code", ticket_code);
        }
        if (!StringUtil.isStrEmpty(token)) {
            model.getBodyData().put("access_token", token);
        }
        setConnStyle(0);
        setLaunchStyle(0);
        setBizData(model);
        start();
    }

    /**
     * Success means exactly 200 or 201. Any other status, including another 2xx code such as 204,
     * returns false.
     */
    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        if (statusCode == 200 || statusCode == 201) {
            return true;
        }
        return false;
    }

    /**
     * Statuses 410 and 415 return null and log nothing. Every other status, for example 404, gets
     * a new error model that dealFaild fills from the response.
     */
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        BizHSCErrorModel bizErrorModel = null;
        switch (result.getStatusCode()) {
            case 410:
            case 415:
                break;
            default:
                bizErrorModel = new BizHSCErrorModel();
        }
        if (bizErrorModel != null) {
            dealFaild(bizErrorModel, result);
        }
        return bizErrorModel;
    }

    /**
     * Sets the status code before parsing, so the model keeps it even if the body is not valid
     * JSON. A JSONException is printed and swallowed rather than passed on.
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG, "parsBizFailed=" + result.getStatusCode() + ",content" + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the Content-Type and Server header values before parsing the body. A JSONException
     * from parsJson is not caught here and propagates to the caller.
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        BizTicketModel ticketModel = new BizTicketModel();
        ticketModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        ticketModel.setServer(result.getHeaderInfo().get("Server"));
        ticketModel.parsJson(result.getBodyInfo());
        return ticketModel;
    }
}
