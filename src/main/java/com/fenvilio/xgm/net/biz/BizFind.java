/*
 * Fetches paged lists from three paths, all entries, the caller's own entries and the caller's
 * favorites, and parses every reply into a BizBazaarListModel. The three request methods differ
 * only in path. Each adds access_token, page and per_page to the body only when
 * StringUtil.isStrEmpty does not flag the value, then starts this communicator with connection
 * style 0 and launch style 1. Replies with status 200 or 201 count as success, 410 and 415 yield a
 * null error model, and other statuses a parsed one.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizBazaarListModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizFind extends AbsCommunicator {

    private static final String TAG = "BizBazaarsCreate";

    public BizFind(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }

    public void getAll(String access_token, String page, String per_page) {

        CommunicatorModel commModel = new CommunicatorModel();
        // Page values stay strings and are sent as given; nothing here checks that they are
        // numeric or positive.
        commModel.setBizAdd("/bazaars/all");

        //如果access_token非空，则设置之
        if (!StringUtil.isStrEmpty(access_token)) {
            commModel.getBodyData().put("access_token", access_token);
        }

        //page
        if (!StringUtil.isStrEmpty(page)) {
            // An empty page or per_page omits the key entirely rather than sending an empty value.
            commModel.getBodyData().put("page", page);
        }
        //per_page
        if (!StringUtil.isStrEmpty(per_page)) {
            commModel.getBodyData().put("per_page", per_page);
        }

        this.setConnStyle(0);
        // Launch style 1 is shared by all three list calls, while the feedback and login requests
        // use 0.
        this.setLaunchStyle(1);
        this.setBizData(commModel);
        this.start();
    }

    public void getPublish(String access_token, String page, String per_page) {

        CommunicatorModel commModel = new CommunicatorModel();
        // Same optional body rules as getAll; only the path differs.
        commModel.setBizAdd("/bazaars/me");

        //如果access_token非空，则设置之
        if (!StringUtil.isStrEmpty(access_token)) {
            commModel.getBodyData().put("access_token", access_token);
        }

        //page
        if (!StringUtil.isStrEmpty(page)) {
            commModel.getBodyData().put("page", page);
        }
        //per_page
        if (!StringUtil.isStrEmpty(per_page)) {
            commModel.getBodyData().put("per_page", per_page);
        }

        this.setConnStyle(0);
        this.setLaunchStyle(1);
        this.setBizData(commModel);
        this.start();

    }

    public void getMyFavorites(String access_token, String page, String per_page) {

        CommunicatorModel commModel = new CommunicatorModel();
        // Same optional body rules as getAll, with the favorites path.
        commModel.setBizAdd("/bazaars/favorite/me");

        //如果access_token非空，则设置之
        if (!StringUtil.isStrEmpty(access_token)) {
            commModel.getBodyData().put("access_token", access_token);
        }

        //page
        if (!StringUtil.isStrEmpty(page)) {
            commModel.getBodyData().put("page", page);
        }
        //per_page
        if (!StringUtil.isStrEmpty(per_page)) {
            commModel.getBodyData().put("per_page", per_page);
        }

        this.setConnStyle(0);
        this.setLaunchStyle(1);
        this.setBizData(commModel);
        this.start();

    }

    /**
     * The status code is set first, so a non-JSON error body still leaves the model with its code;
     * the parse exception is only printed.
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
        // For example, 201 returns true and 204 returns false.
        if (statusCode == 200 || statusCode == 201) {
            bResult = true;
        }
        return bResult;
    }

    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel modelData) {
        BizHSCErrorModel bizErrorModel = null;
        // 410 and 415 leave the model null and skip parsing; every other code creates and fills
        // one.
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
        // All three list requests share this one parser, so each reply must fit the same list
        // model; a JSONException propagates to the caller.
        BizBazaarListModel bizModel = new BizBazaarListModel();
        bizModel.setContentType(modelData.getHeaderInfo().get("Content-Type"));
        bizModel.setServer(modelData.getHeaderInfo().get("Server"));
        bizModel.parsJson(modelData.getBodyInfo());
        return bizModel;
    }
}
