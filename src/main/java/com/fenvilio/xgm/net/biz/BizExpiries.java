/*
 * Requests one page of the user's coupons and parses the reply into a BizGoodsAwardsListModel.
 * getExpiries puts the token and paging values in the body, sets the inherited styles, passes the
 * model with setBizData and calls start(). The overrides then treat status 200 or 201 as success.
 * Any other status except 410 and 415 becomes a BizHSCErrorModel holding the status and the parsed
 * error body.
 */
package com.fenvilio.xgm.net.biz;

import com.fenvilio.xgm.models.biz.BizGoodsAwardsListModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * Description:卡券列表
 */
public class BizExpiries extends AbsCommunicator {
     private static final String TAG = "BizExpiries";
    public BizExpiries(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    /**
     * Paging values are strings passed as given, for example page "1" and per_page "20". The token
     * is always added, even when empty or null.
     */
    public void getExpiries(String token, String page, String per_page) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/assets/coupons");
        //requst entity  item
        model.getBodyData().put("access_token", token);
        model.getBodyData().put("page", page);
        model.getBodyData().put("per_page", per_page);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(model);
        start();
    }

    /**
     * True for status 200 or 201, false otherwise.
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
     * Returns null for 410 and 415. Otherwise it returns an error model filled by dealFaild.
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
     * Stores the status code, then parses the body without logging it. A JSONException is printed
     * and swallowed, so the model keeps at least the status.
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel, ConnResponseModel result) {
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list model gets the Content-Type and Server headers before the body is parsed, and parse
     * errors propagate.
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        BizGoodsAwardsListModel goodsAwardListModel = new BizGoodsAwardsListModel();
        goodsAwardListModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        goodsAwardListModel.setServer(result.getHeaderInfo().get("Server"));
        goodsAwardListModel.parsJson(result.getBodyInfo());
        return goodsAwardListModel;
    }
}
