/*
 * Requests the award list of one lottery through AbsCommunicator. getAwardsList puts the lottery
 * id into the path and adds the token and paging values only when they are not empty. It then sets
 * connection style 0 and launch style 1, hands over the model and calls start. On a 200 or 201 the
 * body becomes a BizAwardsListModel. Other codes produce a parsed error model, except 410 and 415,
 * which give null.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizAwardsListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizAwardsList extends AbsCommunicator {
    private static final String TAG = "BizAwardsList";
    public BizAwardsList(BizResultReceiver resultReciever, int bizType, String bizNo) {
        super(resultReciever, bizType, bizNo);
    }



    /**
     * The id is joined into the path as it is; for example, id "7" gives "/lotteries/7/awards".
     */
    public void getAwardsList(String id,String page_id, String per_page, String token) {
        CommunicatorModel cmod = new CommunicatorModel();
        cmod.setBizAdd("/lotteries/"+ id + "/awards");
        if (!StringUtil.isStrEmpty(token)) {
            cmod.getBodyData().put("access_token", token);
        }
        if (!StringUtil.isStrEmpty(page_id)) {
            cmod.getBodyData().put("page", page_id);
        }
        if (!StringUtil.isStrEmpty(per_page)) {
            cmod.getBodyData().put("per_page", per_page);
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
        // Stays null for 410 and 415, so callers of this hook get null in those cases.
        BizHSCErrorModel bizErrorModel = null;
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
    protected boolean parsBizResult(ConnResponseModel result) {
        if (result.getStatusCode() == 200 || result.getStatusCode() == 201) {
            return true;
        }
        return false;
    }

    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        BizAwardsListModel awardsListModel = new BizAwardsListModel();
        awardsListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        awardsListModel.setServer(result.getHeaderInfo().get("Server"));
        awardsListModel.parsJson(result.getBodyInfo());
        return awardsListModel;
    }
}
