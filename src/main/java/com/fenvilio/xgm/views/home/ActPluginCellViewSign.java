/*
 * Builds the sign-in card of an activity detail screen. If the user has not signed in, it shows a
 * sign-in button. A tap on it opens the QR scanner in check-in mode when a token is present, or
 * the login screen when not. Otherwise it shows the user's sign-in number with the community and
 * sponsor logos. btnOkClicked opens the join form for cid.
 */
package com.fenvilio.xgm.views.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.SigninDetailModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.widget.DialogButtonListener;

public class ActPluginCellViewSign implements View.OnClickListener, DialogButtonListener {

    private SigninDetailModel signInModel;

    private DetailActivity act;
    private View view;

    private RelativeLayout layout_sign;
    private TextView tv_sign_num;
    private Button bt_sign;
    private RoundImageView img_community, img_ad;
    private ImageView isSignImg;

    private ImageLoader mImageLoader;
    private ImageDownLoader mImageDownLoader;
    private Context context;

    private String cid;

    public ActPluginCellViewSign(DetailActivity act, SigninDetailModel sign) {
        this.act = act;
        this.signInModel = sign;
        mImageLoader = ImageLoader.getInstance(act);
        mImageDownLoader = ImageDownLoader.getInstance(act);

        initView();
    }

    private void initView() {
        view = LayoutInflater.from(act).inflate(R.layout.item_plug_sign_in2, null);
        layout_sign = (RelativeLayout) view.findViewById(R.id.item_plug_sign_layout_sign);
        tv_sign_num = (TextView) view.findViewById(R.id.plug_sign_tv_num);
        img_community = (RoundImageView) view.findViewById(R.id.plug_sign_img_community);
        img_ad = (RoundImageView) view.findViewById(R.id.plug_sign_img_ad);
        isSignImg = (ImageView) view.findViewById(R.id.plug_sign_is_sign);
        bt_sign = (Button) view.findViewById(R.id.plug_sign_btn_sign);
        bt_sign.setOnClickListener(this);
        bt_sign.setText("签到");
        // The size is given in sp, so it follows the user's font scale; the label and colour are
        // set in code here rather than from the layout.
        bt_sign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        bt_sign.setTextColor(act.getResources().getColor(R.color.white));

        // Only the exact string "false" shows the button. A null value or any other value is
        // treated as already signed in and shows the number and logos.
        if ("false".equals(signInModel.getIs_sign_in())) {
            bt_sign.setVisibility(View.VISIBLE);
            layout_sign.setVisibility(View.GONE);
        } else {
            bt_sign.setVisibility(View.GONE);
            layout_sign.setVisibility(View.VISIBLE);
            // The index is appended as-is, so an index of 7 shows "No.7".
            tv_sign_num.setText("No." + signInModel.getSign_in_index());
            tv_sign_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            System.out.println("comLogo="+signInModel.getCommunity_logo()+",ad_logo="+signInModel.getSponsor_logo());
            mImageLoader.addTask(signInModel.getCommunity_logo(), img_community);
            mImageLoader.addTask(signInModel.getSponsor_logo(), img_ad);
        }
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plug_sign_btn_sign:
                // A non-empty token counts as logged in. The "from" extra tells each target screen
                // where it was opened from.
                if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
                    Intent intent = new Intent(act, CaptureActivity.class);
                    intent.putExtra("from", "checkin");
                    act.startActivity(intent);
                } else{
                    Intent intent =new Intent(act, LoginActivity.class);
                    intent.putExtra("from","DetailActivity");
                    act.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void btnOkClicked(Dialog dialog, Integer tag) {
        Intent intent = new Intent(act, JoinComUInfoAct.class);
        intent.putExtra("className", "DetailActivity");
        intent.putExtra("communityId", cid);
        act.startActivity(intent);
    }

    @Override
    public void btnCancelClicked(Dialog dialog, Integer tag) {

    }
}
