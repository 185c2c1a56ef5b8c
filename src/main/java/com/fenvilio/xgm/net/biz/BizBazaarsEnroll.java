/*
 * Enrolls the caller in a bazaar topic and parses the reply into a BizBazaarEnrollModel, or into a
 * BizHSCErrorModel on failure. entry builds the request and calls start(), and the overridden
 * hooks then judge the status and parse headers and body from the ConnResponseModel.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarEnrollModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizBazaarsEnroll extends AbsCommunicator {

    private final static String TAG = "BizBazaarsEnroll";

    public BizBazaarsEnroll(BizResultReceiver resultReceiver, int bizId, String sessionToken) {
        super(resultReceiver, bizId, sessionToken);
    }
    /**
     * Builds /bazaars/{topic_id}/entry, so topic 12 gives /bazaars/12/entry. access_token is added
     * only when StringUtil.isStrEmpty reports it non-empty. The launch style is 0 here, while the
     * list-reading classes use 1.
     */
    public void entry(String topic_id,String token){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + topic_id +"/entry");
        if (!StringUtil.isStrEmpty(token))
            bizData.getBodyData().put("access_token", token);
        setConnStyle(0);
        setLaunchStyle(0);
        setBizData(bizData);
        start();
    }
    /**
     * Setting the status first keeps it on the model even if parsJson throws. The JSONException is
     * only printed.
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
        // 410 and 415 leave the result null and skip logging. Every other status, for example 401,
        // builds and fills an error model.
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
        // True only for 200 and 201. Any other code, including 410 and 415, gives false.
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
        // The Content-Type and Server headers are stored before the body is parsed. Parse errors
        // are not caught here.
        BizBazaarEnrollModel enrollModel = new BizBazaarEnrollModel();

        enrollModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        enrollModel.setServer(result.getHeaderInfo().get("Server"));
        enrollModel.parsJson(result.getBodyInfo());

        return enrollModel;
    }
}
