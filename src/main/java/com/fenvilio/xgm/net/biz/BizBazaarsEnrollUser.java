/*
 * Fetches the list of users enrolled in a bazaar topic and parses it into a
 * BizBazaarEnrollListModel, or into a BizHSCErrorModel on failure. getUsers builds the path and
 * optional token, sets the styles and starts the request. The overridden hooks then classify the
 * status and parse the ConnResponseModel.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarEnrollListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizBazaarsEnrollUser extends AbsCommunicator {

    private final static String TAG = "BizBazaarsEnrollUser";

    public BizBazaarsEnrollUser(BizResultReceiver resultReceiver, int bizId, String sessionToken) {
        super(resultReceiver, bizId, sessionToken);
    }
    /**
     * Topic 12 gives /bazaars/12/enroll. Unlike BizBazaarsEnroll.entry, which uses launch style 0,
     * this uses launch style 1. The token is omitted when StringUtil.isStrEmpty reports it empty.
     */
    public void getUsers(String topic_id,String token){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id + "/enroll");
        if (!StringUtil.isStrEmpty(token))
            bizData.getBodyData().put("access_token", token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }
    /**
     * The status code is saved before body parsing so a JSONException still leaves it set. The
     * exception is printed and swallowed.
     */
    private void dealFaild(BizHSCErrorModel faild,ConnResponseModel result){
        faild.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG,"parsBizFailed="+ result.getStatusCode()+",content"+result.getBodyInfo());
            faild.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        // A 410 or 415 gives null with nothing logged. Other codes, such as 500, yield a populated
        // error model.
        BizHSCErrorModel faild = null;
        int errorCode = result.getStatusCode();
        switch (errorCode) {
            case 410:{

            }
            break;
            case 415:{

            }
            break;
            default:{
                faild = new BizHSCErrorModel();
            }
            break;
        }
        if (faild != null)
            dealFaild(faild,result);
        return faild;
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        // Only 200 and 201 are success. All other codes return false.
        boolean isSuccess = false;
        int code = result.getStatusCode();
        switch (code) {
            case 200:
            case 201: {
                isSuccess = true;
            }
            break;
            case 415: {

            }
            break;
            case 410: {

            }
            break;
        }
        return isSuccess;
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        // Headers are copied first and the body is parsed last. A JSONException escapes to the
        // caller.
        BizBazaarEnrollListModel enrollListModel = new BizBazaarEnrollListModel();

        enrollListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        enrollListModel.setServer(result.getHeaderInfo().get("Server"));
        enrollListModel.parsJson(result.getBodyInfo());

        return enrollListModel;
    }
}
