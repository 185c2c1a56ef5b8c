/*
 * Builds one inflated comment row per reply and appends it to the given layout. Each row is a
 * single TextView whose styled text carries clickable regions. For every reply it joins the author
 * label (managed community name, else nickname), an optional "回复" plus target label, the content
 * and a month-day stamp into a SpannableStringBuilder. One anonymous listener per row is shared by
 * three MyClickSpan instances tagged 1, 2 and 3, and each span calls back into it both to pick its
 * colour and to handle clicks. Tag 1 opens the author's page, tag 2 the reply target's page, and
 * tag 3 opens the reply input on PluginTrendsPtAct with a hint naming the author.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.CommunityInfoModel;
import com.fenvilio.xgm.models.data.ReplyMsgModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.views.user.CommunityHomeAct;
import com.fenvilio.xgm.views.user.OtherMsgAct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PtCmtListView {

    /**
     * All work happens in the constructor and the instance keeps no state, so creating it is what
     * fills cmt_layout; cid and position are only passed on to PluginTrendsPtAct.showReply when
     * content is tapped.
     */
    public PtCmtListView(LinearLayout cmt_layout,final ArrayList<ReplyMsgModel> cmtList,
                         final String cid, final int position, final Activity act){

        for (int i = 0; i < cmtList.size(); i++) {
            View cmt_eachView = act.getLayoutInflater().inflate(R.layout.item_orgtrends_cmts, null);
            final TextView name = (TextView) cmt_eachView.findViewById(R.id.item_orgtrends_tv_username);
            final String str2 = "回复";
            //获取评论列表内容
            final String str4 = cmtList.get(i).getContent();

            // createTime must parse as a long; otherwise a NumberFormatException ends the loop,
            // and rows added before it stay in the layout.
            Date date = TimeUtil.getDate(Long.parseLong(cmtList.get(i).getCreateTime()));
            Calendar cld = Calendar.getInstance();
            cld.setTime(date);
            int year = cld.get(Calendar.YEAR);
            int month = cld.get(Calendar.MONTH)+1;
            int day = cld.get(Calendar.DAY_OF_MONTH);
            String weeks = AppUtil.getInstance().getWeekDay("周",year,month,day);
            String time = TimeUtil.formatDateToStr(date,"HH:mm",Locale.US);
            // Only this month-day stamp goes into the text; Calendar months are zero-based, so a
            // MONTH of 2 with day 5 gives "3月5日".
            final String ctime = month+"月"+day+"日";
            // A final copy of the loop index lets the anonymous listener look up this row's reply
            // when it is clicked later.
            final int j = i;
            String str1;
            // The same community reference both chooses the author label and decides where a tag-1
            // click navigates.
            final CommunityInfoModel community = cmtList.get(i).getUser().getManaged_community();
            if (community!=null){
                str1 = community.getName();
            }else{
                str1 = cmtList.get(i).getUser().getNickName();
            }
            ForegroundColorSpan primerColorSpan = new ForegroundColorSpan(act.getResources().getColor(R.color.sky_blue));
            ForegroundColorSpan textColorSpan = new ForegroundColorSpan(act.getResources().getColor(R.color.gray_9b));
            SpannableStringBuilder builder;
            //点击名字和内容的监听
            onTextClickListener mListener = new onTextClickListener() {
                @Override
                public void clickText(Integer tag) {
                    switch (tag){
                        // Tag 1 is the author: community authors open CommunityHomeAct with the
                        // community id and name, and other authors open OtherMsgAct with the
                        // user's id, nickname and icon URLs.
                        case 1:
                            if (community!=null){
                                Intent it = new Intent(act,CommunityHomeAct.class);
                                it.putExtra("creatorid",community.getId());
                                it.putExtra("name",community.getName());
                                act.startActivity(it);
                            }else{
                                Intent intent = new Intent(act, OtherMsgAct.class);
                                intent.putExtra("userId", cmtList.get(j).getUser().getUserId());
                                intent.putExtra("nickname", cmtList.get(j).getUser().getNickName());
                                intent.putExtra("headUrl", cmtList.get(j).getUser().getIcon());
                                intent.putExtra("headThumbUrl", cmtList.get(j).getUser().getIconThum());
                                act.startActivity(intent);
                            }
                            break;
                        // Tag 2 only exists when reply_to is set, because myClickSpan2 is attached
                        // only in that branch below.
                        case 2:
                            CommunityInfoModel community3 = cmtList.get(j).getReply_to().getManaged_community();
                            if (community3!=null){
                                Intent it = new Intent(act,CommunityHomeAct.class);
                                it.putExtra("creatorid",community3.getId());
                                it.putExtra("name",community3.getName());
                                act.startActivity(it);
                            }else{
                                Intent intent = new Intent(act, OtherMsgAct.class);
                                intent.putExtra("userId", cmtList.get(j).getReply_to().getUserId());
                                intent.putExtra("nickname", cmtList.get(j).getReply_to().getNickName());
                                intent.putExtra("headUrl", cmtList.get(j).getReply_to().getIcon());
                                intent.putExtra("headThumbUrl", cmtList.get(j).getReply_to().getIconThum());
                                act.startActivity(intent);
                            }
                            break;
                        // Tag 3 is the content: it opens the reply box aimed at this comment's
                        // author through the static showReply and et_content of PluginTrendsPtAct.
                        case 3:
                            PluginTrendsPtAct.showReply(true, cid,
                                    cmtList.get(j).getUser().getUserId(), position);
                            if (cmtList.get(j).getUser() != null) {
                                if (cmtList.get(j).getUser().getManaged_community()!=null){
                                    PluginTrendsPtAct.et_content.setHint("回复@" + cmtList.get(j).getUser().getManaged_community().getName());
                                }else
                                    PluginTrendsPtAct.et_content.setHint("回复@" + cmtList.get(j).getUser().getNickName());
                            }else {
                                if (cmtList.get(j).getReply_to().getManaged_community()!=null){
                                    PluginTrendsPtAct.et_content.setHint("回复@" + cmtList.get(j).getReply_to().getManaged_community().getName());
                                }else
                                    PluginTrendsPtAct.et_content.setHint("回复@" + cmtList.get(j).getReply_to().getNickName());
                            }
                            break;

                    }
                }
                @Override
                public void setTextStyle(TextPaint ds, Integer tag) {
                    switch (tag){
                        case 1:
                            ds.setColor(act.getResources().getColor(R.color.sky_blue));
                            break;
                        case 2:
                            ds.setColor(act.getResources().getColor(R.color.sky_blue));
                            break;
                        case 3:
                            ds.setColor(act.getResources().getColor(R.color.black));
                            break;
                    }
                }
            };
            MyClickSpan myClickSpan1 = new MyClickSpan(mListener,1);
            MyClickSpan myClickSpan2 = new MyClickSpan(mListener,2);
            MyClickSpan myClickSpan3 = new MyClickSpan(mListener,3);
            String str3;
            // With a target the text is author+"回复"+target+":"+content+"  "+date. For a 3-char
            // author and 2-char target, tag 1 covers 0–3, grey "回复" 3–5, tag 2 5–7, and tag 3 runs
            // from 7 to 7+content length+1, covering the colon and content but not the date.
            if (cmtList.get(i).getReply_to()!=null){
                CommunityInfoModel community2 = cmtList.get(i).getReply_to().getManaged_community();
                if (community2!=null){
                    str3 = community2.getName();
                }else{
                    str3 = cmtList.get(i).getReply_to().getNickName();
                }
                //设置多重文本内容
                builder = new SpannableStringBuilder(str1+str2
                        +str3+":"+str4+"  "+ctime);
                builder.setSpan(myClickSpan1,0,str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(textColorSpan,str1.length(),str1.length()+str2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(myClickSpan2,str1.length()+str2.length(),str1.length()+str2.length()+str3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(myClickSpan3,str1.length()+str2.length()+str3.length(),str1.length()+str2.length()+str3.length()+str4.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                // Without a target the text is author+":"+content+"  "+date. Tag 1 ends after the
                // colon and tag 3 starts at it, so they share that character; with a 3-char author
                // and 4-char content, tag 1 is 0–4 and tag 3 is 3–8.
                builder = new SpannableStringBuilder(str1+":"+str4+"  "+ctime);
                builder.setSpan(myClickSpan1,0,str1.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(myClickSpan3,str1.length(),str1.length()+1+str4.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            name.setText(builder);
            // LinkMovementMethod routes taps on the text to the ClickableSpans; without it onClick
            // would never fire.
            name.setMovementMethod(LinkMovementMethod.getInstance());
            cmt_layout.addView(cmt_eachView);
        }


    }
    /**
     * Ties one tag to the shared listener, removes the default link underline and delegates both
     * colouring and click handling by that tag.
     */
    private class MyClickSpan extends ClickableSpan{
        onTextClickListener mListener;
        Integer tag;
        public MyClickSpan(onTextClickListener mListener, Integer tag) {
            this.mListener = mListener;
            this.tag = tag;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            mListener.setTextStyle(ds, tag);
        }

        @Override
        public void onClick(View widget) {
            mListener.clickText(tag);
        }
    }
    /**
     * Callback pair keyed by tag; the per-row implementation in the constructor decides what each
     * tag looks like and what it does.
     */
    public interface onTextClickListener{
        void clickText(Integer tag);
        void setTextStyle(TextPaint ds, Integer tag);
    }
}
