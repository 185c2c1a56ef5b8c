/*
 * Sends user feedback and message reports to the server and turns the replies into models. Each
 * public method fills a fresh CommunicatorModel with a path and body fields. It then sets
 * connection and launch style on this communicator, hands over the data and calls start. The
 * overridden hooks read the reply: status 200 or 201 counts as success, a success body becomes a
 * BizFeedbackModel, and any other status becomes a BizHSCErrorModel, except 410 and 415, which
 * yield null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizFeedbackModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizFeedback extends AbsCommunicator {

    private static final String TAG = "BizFeedback";

    public BizFeedback(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    //反馈
    public void addFeedback(String access_token,String content) {
        // Both fields go in without an empty check, unlike report, which drops any field that
        // StringUtil.isStrEmpty flags.
        CommunicatorModel commModel = new CommunicatorModel();
        commModel.setBizAdd("/feedbacks");
        commModel.getBodyData().put("access_token", access_token);
        commModel.getBodyData().put("content",content);
        this.setConnStyle(0);
        this.setLaunchStyle(0);
        this.setBizData(commModel);
        this.start();
    }

    public void report(String access_token,String content,String title,String report_type){

        CommunicatorModel commModel = new CommunicatorModel();
        // Every body field below is optional; for example, with only title empty, the body holds
        // access_token, content and report_type.
        commModel.setBizAdd("/reports/message");

        //如果access_token非空，则设置之
        if(!StringUtil.isStrEmpty(access_token)){
            commModel.getBodyData().put("access_token",access_token);
        }

        //content
        if(!StringUtil.isStrEmpty(content)){
            commModel.getBodyData().put("content",content);
        }
        //title
        if(!StringUtil.isStrEmpty(title)){
            commModel.getBodyData().put("title",title);
        }
        //report_type
        if(!StringUtil.isStrEmpty(report_type)){
            commModel.getBodyData().put("report_type",report_type);
        }

        this.setConnStyle(0);
        this.setLaunchStyle(0);
        this.setBizData(commModel);
        this.start();

    }

    /**
     * The status code is stored before parsing, so the error model keeps it even when the body is
     * not valid JSON; that JSONException is printed and swallowed here.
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

    @Override
    protected boolean parsBizResult(ConnResponseModel modelData) {
        boolean bResult = false;
        int statusCode = modelData.getStatusCode();
        // Only 200 and 201 pass, so 204 or any 3xx code returns false.
        if (statusCode == 200 || statusCode == 201) {
            bResult = true;
        }
        return bResult;
    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel modelData) {
        BizHSCErrorModel bizErrorModel = null;
        // 410 and 415 break with the model still null, so those replies return null unparsed; any
        // other code, such as 404, gets a new model that dealFaild fills.
        switch (modelData.getStatusCode()) {
            case 410:
            case 415:
                break;
            default:
                bizErrorModel = new BizHSCErrorModel();
                break;
        }
        //解析返回结果
        if (bizErrorModel != null) {
            dealFaild(bizErrorModel, modelData);
        }

        return bizErrorModel;
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel modelData) throws JSONException {
        // Unlike the failure path, a JSONException from parsJson is not caught here and propagates
        // to the caller.
        BizFeedbackModel bizFeedbackModel = new BizFeedbackModel();
        bizFeedbackModel.setContentType(modelData.getHeaderInfo().get("Content-Type"));
        bizFeedbackModel.setServer(modelData.getHeaderInfo().get("Server"));
        bizFeedbackModel.parsJson(modelData.getBodyInfo());
        return bizFeedbackModel;
    }

}
