/*
 * Requests a code for a phone number and turns the server reply into either a
 * BizBazaarVerifyPhoneModel or a BizHSCErrorModel. doRegistGetCode builds the request address,
 * sets the connection and launch styles, and then calls start(). The three overridden hooks read
 * the ConnResponseModel: parsBizResult judges the status, parsBizSuccess fills the result model,
 * and parsBizFailed builds the error model.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarVerifyPhoneModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizBazaarVerifyPhone extends AbsCommunicator {

    private final static String TAG = "BizBazaarVerifyPhone";

    public BizBazaarVerifyPhone(BizResultReceiver resultReceiver, int bizId, String sessionToken) {
        super(resultReceiver, bizId, sessionToken);
    }


    /**
     * The phone number goes into the path exactly as given, so 5551234 gives
     * /bazaars/5551234/code. No body fields are added, and start() is called only after the
     * address and both styles are set.
     */
    public void doRegistGetCode(String randomCode, String phoneNum) {
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/bazaars/" + phoneNum + "/code");

        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }

    /**
     * The status code is copied onto the error model before the body is parsed, so it stays set
     * even if parsJson throws. The JSONException is printed and swallowed, which can leave the
     * model partly filled.
     */
    private void dealFaild(BizHSCErrorModel faild,ConnResponseModel result){
        faild.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG,"parsBizFailed,StatusCode=" + result.getStatusCode() +
                    ",getBodyInfo=" + result.getBodyInfo());
            faild.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        // Only 200 and 201 set true. 410, 415 and every other code leave it false, so a 404
        // returns false.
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
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        // 410 and 415 return null and log nothing. Any other status, such as 500, gets a new error
        // model that carries that code plus whatever dealFaild can parse from the body.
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
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        // The Content-Type and Server header values are copied before the body is parsed. A
        // JSONException from parsJson is not caught here and leaves this method.
        BizBazaarVerifyPhoneModel model = new BizBazaarVerifyPhoneModel();
        model.setContentType(result.getHeaderInfo().get("Content-Type"));
        model.setServer(result.getHeaderInfo().get("Server"));
        model.parsJson(result.getBodyInfo());
        return model;
    }

}
