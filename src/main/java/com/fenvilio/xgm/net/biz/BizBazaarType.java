/*
 * Fetches the list of bazaar types through AbsCommunicator. getType calls "/bazaars/type" and
 * sends the token only when it is not empty, using connection style 0 and launch style 1, then
 * calls start. A 200 or 201 reply is parsed into a BizBazaarTypeListModel with its Content-Type
 * and Server headers. Any other status yields a parsed error model.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarTypeListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizBazaarType extends AbsCommunicator {
    private static final String TAG = "BizBazaarType";
    public BizBazaarType(BizResultReceiver resultReciever, int bizType, String bizNo) {
        super(resultReciever, bizType, bizNo);
    }


    /**
     * The token is the only parameter, and with no token the request carries an empty body.
     */
    public void getType(String token) {
        CommunicatorModel cmod = new CommunicatorModel();
        cmod.setBizAdd("/bazaars/type");
        if (!StringUtil.isStrEmpty(token)){
            cmod.getBodyData().put("access_token", token);
        }
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(cmod);
        start();
    }

    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG, "parsBizFailed="+result.getStatusCode()+",content" + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        // A model is created before the switch, and the default branch replaces it with a fresh
        // one. Either way a non-null model reaches dealFaild, and 410 and 415 are parsed like
        // every other code.
        BizHSCErrorModel bizErrorModel = new BizHSCErrorModel();
        switch (result.getStatusCode()) {
            case 410:
            case 415:
                break;
            default:
                bizErrorModel = new BizHSCErrorModel();
                break;
        }
        dealFaild(bizErrorModel, result);

        return bizErrorModel;
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        // Only 200 and 201 count as success.
        if (result.getStatusCode() == 200 || result.getStatusCode() == 201) {
            return true;
        }
        return false;
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        BizBazaarTypeListModel bazaarTypeListModel = new BizBazaarTypeListModel();
        bazaarTypeListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        bazaarTypeListModel.setServer(result.getHeaderInfo().get("Server"));
        bazaarTypeListModel.parsJson(result.getBodyInfo());

        return bazaarTypeListModel;
    }


}
