/*
 * Builds the view for one reply shown inside PluginTrendsPtAct: the author's name, the content, a
 * formatted time and the author's thumbnail avatar. The view is inflated and filled once in the
 * constructor and handed out through getView. Taps on the avatar or name reach onClick, which
 * tells them apart by view id. The avatar opens the full icon in PicSingleShowAct, or shows a
 * toast when there is none, and the name opens OtherFavActivity with profile fields.
 */
package com.fenvilio.xgm.views.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.ReplyMsgModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.fenvilio.xgm.views.user.OtherFavActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReplyMsgCellView implements View.OnClickListener{
    private View view;
    private String fname;
    private PluginTrendsPtAct act;
    private ReplyMsgModel replyMsg;
    private ImageLoader mImageLoader;
    private ImageDownLoader mImageDownLoader;
    public ReplyMsgCellView(PluginTrendsPtAct act, ReplyMsgModel replyMsg,String fname){
        this.act  = act;
        this.replyMsg = replyMsg;
        this.fname = fname;
        mImageLoader = ImageLoader.getInstance(act);
        mImageDownLoader = ImageDownLoader.getInstance(act);
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(act).inflate(
                R.layout.item_comments_replymsg, null);
        // 初始化评论控件
        ImageView img_uhead = (ImageView) view.findViewById(R.id.comm_img_head_reply);
        TextView tv_nickName = (TextView) view.findViewById(R.id.comm_tv_nickname_reply);
        TextView tv_createTime = (TextView) view.findViewById(R.id.comm_tv_time_reply);
        TextView tv_comment = (TextView) view.findViewById(R.id.comm_tv_content_reply);
        ImageView img_commImg = (ImageView) view.findViewById(R.id.item_comm_img_reply);
        ImageView img_comm_reply = (ImageView) view.findViewById(R.id.comm_img_reply_reply);
        // The reply-action and attached-image views in the shared layout are hidden for replies.
        img_comm_reply.setVisibility(View.GONE);
        img_commImg.setVisibility(View.GONE);

        tv_nickName.setText(replyMsg.getUser().getUserName());
        tv_comment.setText(replyMsg.getContent());

        // 设置监听
        img_uhead.setOnClickListener(this);
        tv_nickName.setOnClickListener(this);


        // An empty createTime shows "暂无". Otherwise the value is parsed as a CST-format date
        // string, unlike PtCmtListView, which treats it as a long. It is shown as month-day,
        // weekday label and hour:minute, for example "3-5 " followed by the weekday label and
        // "14:07".
        if (StringUtil.isStrEmpty(replyMsg.getCreateTime())) {
            tv_createTime.setText("暂无");
        }else{
            Date date = TimeUtil.parseCST2Date(replyMsg.getCreateTime());
            Calendar cld = Calendar.getInstance();
            cld.setTime(date);
            int year = cld.get(Calendar.YEAR);
            int month = cld.get(Calendar.MONTH)+1;
            int day = cld.get(Calendar.DAY_OF_MONTH);
            String weeks = AppUtil.getInstance().getWeekDay("周",year,month,day);
            String time = TimeUtil.formatDateToStr(date,"HH:mm",Locale.US);
            tv_createTime.setText(month+"-"+day+" "+weeks+"  "+time);
        }
        if (!StringUtil.isStrEmpty(replyMsg.getUser().getIconThum())){
            //设置评论发表用户头像
            Bitmap bitmap = mImageDownLoader.downloadImage(replyMsg.getUser().getIconThum(), img_uhead, false,false);
            if (bitmap!=null){
                img_uhead.setImageBitmap(bitmap);
            }
        }


    }
    public View getView() {
        return view;
    }
    @Override
    public void onClick(View v) {
        // Only the two views registered in initView send clicks here; the default case ignores any
        // other id.
        switch (v.getId()) {
            case R.id.comm_img_head_reply:
                if (!StringUtil.isStrEmpty(replyMsg.getUser().getIcon())) {
                    Intent intent = new Intent(act,
                            PicSingleShowAct.class);
                    intent.putExtra("weburl",
                            replyMsg.getUser().getIcon());
                    act.startActivity(intent);
                } else {
                    Toast.makeText(act, "暂无图片", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.comm_tv_nickname_reply:
                Intent intent = new Intent(act, OtherFavActivity.class);
                intent.putExtra("userId", replyMsg.getUser().getUserId());
                intent.putExtra("nickname", replyMsg.getUser().getUserName());
                // getUniversity() is dereferenced without a check, so it must be non-null for a
                // tap on the name to succeed.
                intent.putExtra("university", replyMsg.getUser().getUniversity().getSchoolName());
                intent.putExtra("sex", replyMsg.getUser().getSex());
                intent.putExtra("special", replyMsg.getUser().getSpecialty());
                intent.putExtra("headUrl",
                        replyMsg.getUser().getIcon());
                intent.putExtra("headThumbUrl",
                        replyMsg.getUser().getIconThum());

                act.startActivity(intent);
                break;
            default:
                break;
        }

    }

}
