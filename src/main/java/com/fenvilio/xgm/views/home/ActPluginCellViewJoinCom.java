/*
 * Builds the join cell of an activity detail screen. It shows a row of round avatars for members
 * who have joined, a last cell that toggles the community description, and a join button. What the
 * button does depends on the hosting activity's status field and on whether the user is logged in.
 * An empty status or an unknown one opens the join form, APPROVED shows a tip, and PENDING asks
 * for confirmation before opening the form. Tapping an avatar opens the user's own profile editor
 * or another member's profile.
 */
package com.fenvilio.xgm.views.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.UserModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.fenvilio.xgm.views.user.RegUInfoActivity;
import com.fenvilio.xgm.views.widget.DialogButtonListener;

import java.util.ArrayList;
import java.util.List;

public class ActPluginCellViewJoinCom implements View.OnClickListener, DialogButtonListener {
    private DetailActivity act;

    /**
     * The constructor replaces this empty default with the caller's list, which must be non-null
     * because initView reads its size.
     */
    private ArrayList<UserModel> users = new ArrayList<UserModel>();

    private List<String> picList;
    private View view;

    private GridView picGridView;
    private LinearLayout picLayout;

    private ImageLoader mImageLoader;
    private ImageDownLoader mImageDownLoader;

    private ImageView icon;

    private Button button;

    /**
     * imgList params
     **/
    private LinearLayout.LayoutParams imgParams;
    private int imgWidth;
    private int imgHeight;

    private TextView com_txt;
    private String aid;
    private String commcontent;
    private String cid;

    /**
     * flag, the image loader's download instance and the grid fields are not read in this class.
     */
    private int flag = 0;

    private Context context;

    public ActPluginCellViewJoinCom(DetailActivity act, ArrayList<UserModel> users, String aid, String cid, String commcontent, Context context) {
        this.act = act;
        this.users = users;
        this.aid = aid;
        this.cid = cid;
        this.commcontent = commcontent;
        this.context = context;

        mImageLoader = ImageLoader.getInstance(act);
        mImageDownLoader = ImageDownLoader.getInstance(act);

        initView();
    }

    private void initView() {
        view = LayoutInflater.from(act).inflate(R.layout.item_detail_plug_join, null);
        picLayout = (LinearLayout) view.findViewById(R.id.plug_join_layout);
        button = (Button) view.findViewById(R.id.plug_join_btn);
        button.setOnClickListener(this);
        com_txt = (TextView) view.findViewById(R.id.plug_join_com_txt);

        // status is checked for null before equals, because it can be unset. With PENDING, the
        // button label is replaced at build time.
        if (act.status != null && act.status.equals("PENDING")) {
            button.setText("正在审核");
        }

        // All avatars share this one LayoutParams object, so changing it later would resize every
        // avatar. The size is dip2px(50) on both sides, and the margins are raw pixels: 15 left, 5
        // on the other sides.
        imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        imgWidth = AppUtil.getInstance().dip2px(50);
        imgHeight = imgWidth;
        imgParams.width = imgWidth;
        imgParams.height = imgWidth;
        imgParams.leftMargin = 15;
        imgParams.rightMargin = 5;
        imgParams.bottomMargin = 5;
        imgParams.topMargin = 5;
        if (users.size() > 0) {
            for (int i = 0; i < users.size(); i++){
                // Declared final so the anonymous click listener can capture this member.
                final UserModel each = users.get(i);
                RoundImageView img = new RoundImageView(act);
                img.setLayoutParams(imgParams);
                // The placeholder drawable stays when the thumbnail URL is empty; otherwise the
                // loader replaces it asynchronously.
                img.setImageDrawable(act.getResources().getDrawable(R.drawable.occupied_pic_zhezhao));
                if (!StringUtil.isStrEmpty(each.getIconThum())) {
                    mImageLoader.addTask(each.getIconThum(), img);
                }
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("userId=  " + each.getUserId());
                        // The phone number decides between own profile and someone else's. equals
                        // is called on the member's number, so it must be non-null. On the
                        // other-profile path, getUniversity() must also be non-null.
                        if (each.getPhoneNum().equals(CurrentUserInfo.getUserInfo().getPhoneNum())){
                            Intent intent = new Intent(act, RegUInfoActivity.class);
                            intent.putExtra("className", "DetailActivity");
                            act.startActivity(intent);
                        }else {
                            Intent intent = new Intent(act, OtherMsgAct.class);
                            intent.putExtra("userId", each.getUserId());
                            intent.putExtra("nickname", each.getNickName());
                            intent.putExtra("university", each.getUniversity().getSchoolName());
                            intent.putExtra("sex", each.getSex());
                            intent.putExtra("special", each.getSpecialty());
                            intent.putExtra("headUrl", each.getIcon());
                            intent.putExtra("headThumbUrl", each.getIconThum());
                            act.startActivity(intent);
                        }
                    }
                });
                // Avatars are added in list order, ahead of the description cell appended below.
                picLayout.addView(img);
            }
        }
        // Added last, so the row always holds users.size() + 1 children; for 3 members the printed
        // count is 4.
        View layout_last = LayoutInflater.from(act).inflate(R.layout.item_detail_plug_join_grid, null);
        layout_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each reveal sets the text again from commcontent, so it always matches the
                // constructor's value.
                if (com_txt.getVisibility() == View.VISIBLE) {
                    com_txt.setVisibility(View.GONE);
                } else {
                    com_txt.setText(commcontent);
                    com_txt.setVisibility(View.VISIBLE);
                }
            }
        });
        picLayout.addView(layout_last);

        System.out.println("picLayout.size=" + picLayout.getChildCount());
    }

    public View getView() {
        return view;
    }

    /**
     * Shows the description unconditionally, the same as the reveal branch of the last cell's
     * toggle.
     */
    public void setOnClick() {
        com_txt.setText(commcontent);
        com_txt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plug_join_btn:

                // A non-empty token is taken to mean the user is logged in; otherwise a login
                // prompt is shown.
                if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
                    System.out.println("join status ：  " + act.status);
                    if (StringUtil.isStrEmpty(act.status)) {
                        Intent intent = new Intent(act, JoinComUInfoAct.class);
                        intent.putExtra("className", "DetailActivity");
                        intent.putExtra("communityId", cid);
                        act.startActivity(intent);
                    } else {
                        if (act.status.equals("APPROVED")) {
                            ViewerUtil.showTipDialog(act, "亲，您已经在里面了:_D", false);
                        } else if (act.status.equals("PENDING")) {
                            // The dialog is created from the context field, not from act. This
                            // class is the listener, so OK lands in btnOkClicked below.
                            ViewerUtil.showDialog(context, "社团正在审核，你可以随时修改你的报名表，智能吧，呵呵。", ActPluginCellViewJoinCom.this, v.getId());
                        } else {
                            Intent intent = new Intent(act, JoinComUInfoAct.class);
                            intent.putExtra("className", "DetailActivity");
                            intent.putExtra("communityId", cid);
                            act.startActivity(intent);
                        }
                    }
                } else {
                    // Here act is the dialog listener, so this class's btnOkClicked is not used
                    // for the login prompt.
                    ViewerUtil.showDialog(act, "先登录，后报名！", act, v.getId());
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
