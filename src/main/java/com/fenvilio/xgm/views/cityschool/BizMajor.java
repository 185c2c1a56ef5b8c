/*
 * Requests the major list for one university and maps the reply either to a BizMajorListModel or
 * to an error model. getMajor builds the path from the university id, adds the access token, sets
 * the connection and launch styles, stores the model and calls start(). The overrides classify the
 * status code, build the error model on failure and parse the body on success.
 */
package com.fenvilio.xgm.views.cityschool;

import android.util.Log;

import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * 获取专业列表
 *
 */
public class BizMajor extends AbsCommunicator {
    private final static String TAG = "BizMajor";
    public BizMajor(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    /**
     * The id is concatenated into the path as given, so universityid "12" yields
     * "/university/12/majors". The token goes in the "access_token" body field.
     */
    public void getMajor(String token,String universityid) {

        CommunicatorModel model = new CommunicatorModel();

        model.setBizAdd("/university/" + universityid + "/majors");

        // 访问密令ACCESS_TOKEN
        model.getBodyData().put("access_token", token);

        setConnStyle(0);

        setLaunchStyle(1);

        setBizData(model);
        this.start();
    }
    /**
     * 
     * 功能说明：处理失败结果
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        // The status code is recorded before parsing, so it survives a body that is not valid
        // JSON. In that case the JSONException is printed, not rethrown.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            Log.e(TAG, "parsBizFailed=" + result.getStatusCode()+",content"
                    + result.getBodyInfo());
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        // Only 200 and 201 return true; any other status returns false, including other 2xx codes.
        switch (result.getStatusCode()) {
        case 200:
        case 201:
            return true;

        default:
            return false;
        }
    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        BizHSCErrorModel bizErrorModel = null;

        // Codes 410 and 415 return null with no error model built. Every other failure code gets a
        // BizHSCErrorModel carrying the status and the parsed body.
        switch (result.getStatusCode()) {
        case 410:
        case 415:
            break;
        default:
            bizErrorModel = new BizHSCErrorModel();
            break;
        }

        if (bizErrorModel != null) {
            dealFaild(bizErrorModel, result);
        }

        return bizErrorModel;
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        // The Content-Type and Server response headers are copied onto the model before the body
        // is parsed. A body whose status is not "success" fills the model's error fields instead
        // of throwing.
        BizMajorListModel schoolListModel = new BizMajorListModel();
        schoolListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        schoolListModel.setServer(result.getHeaderInfo().get("Server"));
        schoolListModel.parsJson(result.getBodyInfo());
        return schoolListModel;
    }

}
