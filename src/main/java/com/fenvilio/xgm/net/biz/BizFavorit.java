/*
 * Adds and removes favorites on activities and bazaars. Each add method and its matching cancel
 * method use the same address and differ only in launch style: 0 to add, 4 to cancel. Every method
 * puts the token in the body unconditionally, sets the inherited styles, passes the model with
 * setBizData and calls start(). A response with status 200 or 201 is parsed into a
 * BizFavoritModel. Any other status except 410 and 415 becomes a BizHSCErrorModel.
 */
package com.fenvilio.xgm.net.biz;

import android.util.Log;

import com.fenvilio.xgm.models.biz.BizFavoritModel;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

/**
 * Description:收藏与取消收藏
 */
public class BizFavorit extends AbsCommunicator {

    /**
     * Log tag used by dealFaild for failed responses.
     */
    private static final String TAG = "BizFavorit";

    public BizFavorit(BizResultReceiver receiver, int bizId, String session) {
        super(receiver, bizId, session);
    }
    //activities/{id}/favorite
    public void addFav(String token, String aid) {
        // Takes the token first and the activity id second, the reverse of cancelFav. Activity "5"
        // gives "/activities/5/favorite".
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/activities/" + aid + "/favorite");
        //requst entity  item
            model.getBodyData().put("access_token", token);

        setConnStyle(0);
        setLaunchStyle(0);
        setBizData(model);
        start();
    }
    /**
     * Takes the id first and the token second. It targets the same address as addFav with launch
     * style 4.
     */
    public void cancelFav(String aid , String token) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/activities/" + aid + "/favorite");
        //requst entity  item
        model.getBodyData().put("access_token", token);
        setConnStyle(0);
        setLaunchStyle(4);
        setBizData(model);
        start();
    }
    /**
     * Favorites bazaar id with launch style 0, so id "8" gives "/bazaars/8/favorite".
     */
    public void bazaarFav(String id , String token) {
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/bazaars/" + id + "/favorite");
        //requst entity  item
        model.getBodyData().put("access_token", token);
        setConnStyle(0);
        setLaunchStyle(0);
        setBizData(model);
        start();
    }
    // 取消市集收藏
    public  void bazaarFavCancel(String id,String token){
        // Uses the same address as bazaarFav but with launch style 4.
        CommunicatorModel model = new CommunicatorModel();
        model.setBizAdd("/bazaars/" + id + "/favorite");
        //requst entity  item
        model.getBodyData().put("access_token", token);
        setConnStyle(0);
        setLaunchStyle(4);
        setBizData(model);
        start();
    }
    /**
     * Only 200 and 201 count as success.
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
     * Returns null for 410 and 415. Any other status gets a new error model through dealFaild.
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
     * Sets the status, logs status and body, then parses the body. A parse error is printed and
     * swallowed.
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
     * Copies the header values first. A JSONException from parsJson is not caught and propagates.
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result) throws JSONException {
        BizFavoritModel favoritModel = new BizFavoritModel();
        favoritModel.setContentType(result.getHeaderInfo().get("Content-Type"));
        favoritModel.setServer(result.getHeaderInfo().get("Server"));
        favoritModel.parsJson(result.getBodyInfo());
        return favoritModel;
    }
}
