/*
 * Updates and reads the current user's profile through an AbsCommunicator subclass. Each public
 * method builds a new CommunicatorModel, sets the connection and launch styles, passes the model
 * to setBizData and calls start(). Both methods share the response hooks, so a 200 or 201 from
 * either one is parsed into a BizUpdateUserModel. Other codes become a BizHSCErrorModel, except
 * 410 and 415, which become null.
 */
package com.fenvilio.xgm.net.biz;

import com.fenvilio.xgm.models.biz.BizUpdateUserModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.AbsCommunicator;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.CommunicatorModel;
import com.bravovex.biz.http.ConnResponseModel;

import org.json.JSONException;

public class BizUpdateUser extends AbsCommunicator {
    private static final String TAG = "BizUpdateUser";

    public BizUpdateUser(BizResultReceiver recevier, int bizCode,
                         String bizName) {
        super(recevier, bizCode, bizName);
    }

    /**
     * 修改用户信息
     */
    public void updateUserProfile(String access_token, String name,
                                  String sex, String university, String admission_date,
                                  String major, String nickname){
        CommunicatorModel bizData = new CommunicatorModel();
        // For the update, the token rides in the query string rather than the body, so a token
        // "t1" gives "/users/me?access_token=t1". It is appended unencoded and without an
        // emptiness check.
        bizData.setBizAdd("/users/me?access_token="+access_token);
        // Each profile field is sent only when it is non-empty, so passing only a nickname leaves
        // the other five fields out of the body.
        if (!StringUtil.isStrEmpty(name)) {
            bizData.getBodyData().put("name", name);
        }
        if (!StringUtil.isStrEmpty(sex)) {
            bizData.getBodyData().put("sex", sex);
        }
        if (!StringUtil.isStrEmpty(university)) {
            bizData.getBodyData().put("university", university);
        }
        if (!StringUtil.isStrEmpty(admission_date)) {
            bizData.getBodyData().put("admission_date", admission_date);
        }
        if (!StringUtil.isStrEmpty(major)) {
            bizData.getBodyData().put("major", major);
        }
        if(!StringUtil.isStrEmpty(nickname)) {
            bizData.getBodyData().put("nickname", nickname);
        }
        setConnStyle(0);
        // The update uses launch style 3, while getUserInfo uses 1.
        setLaunchStyle(3);
        setBizData(bizData);
        start();
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String access_token){
        CommunicatorModel bizData = new CommunicatorModel();
        bizData.setBizAdd("/users/me");
        // The same "/users/me" path carries the token in the body here, with no emptiness check.
        bizData.getBodyData().put("access_token", access_token);
        setConnStyle(0);
        setLaunchStyle(1);
        setBizData(bizData);
        start();
    }

    @Override
    protected boolean parsBizResult(ConnResponseModel result) {
        int statusCode = result.getStatusCode();
        // Success is exactly 200 or 201; anything else returns false.
        if (statusCode == 200
                || statusCode == 201) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析失败结果
     */
    @Override
    protected BizHSCErrorModel parsBizFailed(ConnResponseModel result) {
        BizHSCErrorModel bizErrorModel = null;
        // 410 and 415 make the method return null; other codes, such as 422, get a model with the
        // status code and parsed body.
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
     * 获取失败模型
     */
    private void dealFaild(BizHSCErrorModel bizErrorModel,
                           ConnResponseModel result) {
        // The status code is stored before parsing so it survives a JSONException, which is
        // printed but not logged under a tag here.
        bizErrorModel.setStatusCode(result.getStatusCode());
        try {
            bizErrorModel.parsJson(result.getBodyInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析成功结果
     */
    @Override
    protected BizModel parsBizSuccess(ConnResponseModel result)
            throws JSONException {
        BizUpdateUserModel updateUserModel = new BizUpdateUserModel();
        updateUserModel.setContentType(result.getHeaderInfo().get(
                "Content-Type"));
        updateUserModel.setServer(result.getHeaderInfo().get("Server"));
        // The update and the read both parse into this model, and JSON errors propagate to the
        // caller.
        updateUserModel.parsJson(result.getBodyInfo());
        return updateUserModel;
    }
}
