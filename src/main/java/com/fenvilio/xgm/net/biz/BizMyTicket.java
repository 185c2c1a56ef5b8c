/*
 * Fetches the ticket list under /users/me/tickets and turns the reply into a BizMyTicketListModel.
 * getUserTicket builds the request model, sets connection style 0 and launch style 1, hands the
 * model over and calls start(). The overridden hooks then decide the outcome: 200 and 201 are
 * parsed as success, 410 and 415 give a null error, and other codes give a logged
 * BizHSCErrorModel.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizMyTicketListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizMyTicket extends AbsCommunicator {
    /**
     * The log tag differs from the class name, so log lines from this class appear under
     * BizTicket.
     */
    private static final String TAG = "BizTicket";
    public BizMyTicket(BizResultReceiver listener, int reqCode, String token) {
        super(listener, reqCode, token);
    }

    public void getUserTicket(String token){
        CommunicatorModel commModel = new CommunicatorModel();
        commModel.setBizAdd("/users/me/tickets");
        // An empty token leaves access_token out of the body rather than adding an empty value.
        if (!StringUtil.isStrEmpty(token))
            commModel.getBodyData().put("access_token",token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(commModel);
        start();
    }

    private void dealFaild(BizHSCErrorModel bizFailedModel,
                           ConnResponseModel netResult) {
        // The status code is stored first, then the body is parsed. If the body is not JSON, the
        // exception is printed and dropped, and the status code stays on the model.
        bizFailedModel.setStatusCode(netResult.getStatusCode());
        try {
            Log.e(TAG, "parsBizFailed="+netResult.getStatusCode()+",content"+netResult.getBodyInfo());
            bizFailedModel.parsJson(netResult.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel netResult) {
        BizHSCErrorModel bizFailedModel;
        // Returning null for 410 and 415 skips both logging and parsing.
        switch (netResult.getStatusCode()) {
            case 410:
            case 415:
                bizFailedModel = null;
                break;
            default:
                bizFailedModel = new BizHSCErrorModel();
                break;
        }
        if (bizFailedModel != null)
            dealFaild(bizFailedModel, netResult);
        return bizFailedModel;
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel netResult) {
        // Success means exactly 200 or 201.
        switch (netResult.getStatusCode()) {
            case 200:
            case 201:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel netResult) throws JSONException {
        // Parse errors are not caught here. The JSONException goes to whatever invoked this hook.
        BizMyTicketListModel myTicketListModel = new BizMyTicketListModel();
        myTicketListModel.setContentType(netResult.getHeaderInfo().get("Content-Type"));
        myTicketListModel.setServer(netResult.getHeaderInfo().get("Server"));
        myTicketListModel.parsJson(netResult.getBodyInfo());
        return myTicketListModel;
    }
}
