/*
 * Fetches one community's public information and parses it into a BizCommunityInfoModel.
 * getCommInfo sends no token and no body fields, only the address. It then sets the inherited
 * styles, passes the model with setBizData and calls start(). A response with status 200 or 201 is
 * parsed as success. Any other status except 410 and 415 becomes a BizHSCErrorModel holding the
 * status and the parsed error body.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizCommunityInfoModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * Description:获取社区信息
 */
public class BizCommunityInfo extends AbsCommunicator {

    private static final String TAG = "BizCommunityInfo";

    public BizCommunityInfo(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    /**
     * Puts the id only in the path, so "3" gives "/communities/3". A null id becomes
     * "/communities/null" through string concatenation.
     */
    public void getCommInfo(String id) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/communities/" + id);
        if (!StringUtil.isStrEmpty(id)) {
        }
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(model);
        start();
    }

    /**
     * Success is exactly status 200 or 201.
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
     * Returns null for 410 and 415. Every other failing status yields an error model filled by
     * dealFaild.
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
     * Records the status, logs status and body, then parses the body. A parse failure is printed
     * and does not stop the model from being returned.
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
     * Reads the Content-Type and Server headers before parsing the body, and lets a JSONException
     * from parsJson propagate.
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        BizCommunityInfoModel communityInfoModel = new BizCommunityInfoModel();
        communityInfoModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        communityInfoModel.setServer(result.getHeaderInfo().get("Server"));
        communityInfoModel.parsJson(result.getBodyInfo());
        return communityInfoModel;
    }
}
