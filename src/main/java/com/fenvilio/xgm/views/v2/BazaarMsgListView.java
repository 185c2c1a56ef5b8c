/*
 * Renders a list of replies into a LinearLayout, one inflated row per reply. Each row's single
 * TextView shows one SpannableStringBuilder: the author's name, an optional "回复 name" target, an
 * optional icon next to a user, the reply content and a month-day-time stamp. All the work happens
 * in the constructor; the object keeps only the scaled density and a 10sp pixel size that span
 * styling reads later. Each row gets its own listener and four MyClickSpan instances tagged 1 to
 * 4, so the tag alone tells the listener which part was tapped. Taps on names open OtherMsgAct,
 * and taps on content either open InviteMsgAct or update InviteMsgAct's static reply state,
 * depending on the from string.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.BazaarMsgModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.views.user.OtherMsgAct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Constructing an instance is what fills reply_layout; afterwards it holds no reference to the
 * layout or the list.
 */
public class BazaarMsgListView{

	/**
	 * Holds scaledDensity, which also reflects the user's font-size setting.
	 */
	float fontScale;// 屏幕密度
	/**
	 * Set once in the constructor and read by setTextStyle for tag 4. Example: scaledDensity 3.0
	 * gives 10*3.0+0.5=30.5, which the int cast truncates to 30 px.
	 */
	int fontSp;// 字体像素
	/**
	 * Callback that every MyClickSpan forwards to. The tags are assigned in the constructor: 1 is
	 * the author name, 2 the reply target name, 3 the colon plus content, 4 the spaces plus time.
	 */
	public interface onTextClickListener{
		//tag 表示点击数字 
		public void clickText(Integer tag);
		//tag 表示点击数字 
		public void setTextStyle(TextPaint ds, Integer tag);
	}


	/**
	 * Binds one listener to one fixed tag, so a single listener can serve every clickable segment
	 * of a row and still tell them apart.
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
			// super is not called, so the default link color is never applied. Color comes only
			// from setTextStyle, and a tag the listener ignores leaves the paint's current color.
			ds.setUnderlineText(false);
			mListener.setTextStyle(ds,this.tag);
		}

		@Override
		public void onClick(View widget) {
			// Fires only because the constructor sets LinkMovementMethod on the TextView.
			mListener.clickText(this.tag);
		}
	};


	/**
	 * Appends one row per element of replyList, in list order, after any views reply_layout
	 * already holds; an empty list adds nothing. msgModel's user and reply user id decide which
	 * names are hidden and where the icon goes. topic_id and from matter only when content is
	 * tapped.
	 */
	public BazaarMsgListView(final String topic_id,LinearLayout reply_layout, final ArrayList<BazaarMsgModel> replyList, final Activity act, final String from,final BazaarMsgModel msgModel) {

		fontScale = act.getResources().getDisplayMetrics().scaledDensity;
		fontSp = (int) (10 * fontScale + 0.5f);//10sp字体大小，需转像素
		for(int i=0;i<replyList.size();i++){
			final int index = i;
			// A fresh row view is inflated for every reply; rows are never reused.
			View cmt_eachView = act.getLayoutInflater().inflate(R.layout.item_orgtrends_cmts, null);
			TextView name = (TextView) cmt_eachView.findViewById(R.id.item_orgtrends_tv_username);
			String replyText;//回复
			String replyName;//姓名
			String louzhu = "louzhu";
			String content = replyList.get(i).getContent();//回复的内容

			/**
			 * 回复自己或回复发帖人时不显示回复对象
			 */
			String nickName = replyList.get(i).getUser().getNickName();
			// Hides the target when the reply is to the author themself or to msgModel's user.
			// Both strings become empty, so the offset sums below still hold with zero widths.
			if(replyList.get(i).getUser().getUserId().equals(replyList.get(i).getReply_user().getUserId())||(replyList.get(i).getReply_user().getUserId().equals(msgModel.getUser().getUserId()))){
				replyText = new String();
				replyName = new String();
			}else{
				replyText = "回复";
				replyName = replyList.get(i).getReply_user().getNickName();
			}

			/**
			 * flag表示是否是楼主
			 */
			int firstFlag = 0;
			// firstFlag marks the author and secondFlag the reply target when each matches
			// msgModel's reply user id. Together the two flags pick one of four layouts for the
			// row text.
			if(replyList.get(i).getUser().getUserId().equals(msgModel.getReply_user_id())){
				firstFlag = 1;
			}
			int secondFlag = 0;
			if(replyList.get(i).getReply_user().getUserId().equals(msgModel.getReply_user_id())){
				secondFlag = 1;
			}


			// create_time must be a numeric string, because Long.parseLong throws
			// NumberFormatException for null or non-numeric text.
			Date date = TimeUtil.getDate(Long.parseLong(replyList.get(i).getCreate_time()));
			Calendar cld = Calendar.getInstance();
			cld.setTime(date);
			int year = cld.get(Calendar.YEAR);
			// Calendar months start at 0, hence the +1.
			int month = cld.get(Calendar.MONTH)+1;
			int day = cld.get(Calendar.DAY_OF_MONTH);
			AppUtil.getInstance().getWeekDay("周", year, month, day);
			String time1 = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
			// Month and day are not zero-padded. For example, 5 March at 14:07 gives "3月5日 14:07",
			// which is ten characters.
			String ctime = new StringBuilder().append(month).append("月").append(day).append("日").append(" ").append(time1).toString();

			ForegroundColorSpan skyBlue = new ForegroundColorSpan(act.getResources().getColor(R.color.sky_blue));
			// Applied only to the 回复 word.
			ForegroundColorSpan blackLight = new ForegroundColorSpan(act.getResources().getColor(R.color.gray_9b));


			// One listener per row. It captures index, so each tap reads replyList.get(index) at
			// tap time, from whatever the list holds then.
			onTextClickListener mListener = new onTextClickListener() {

				@Override
				public void clickText(Integer tag) {
					// Tags 1 and 2 open the profile of the reply's author or of its target. Each
					// passes that user's id, nickname and both icon URLs.
					switch (tag) {
					case 1:
						Intent intent = new Intent(act,OtherMsgAct.class);
						intent.putExtra("userId", replyList.get(index).getUser().getUserId());
						intent.putExtra("nickname", replyList.get(index).getUser().getNickName());
						intent.putExtra("headUrl", replyList.get(index).getUser().getIcon());
						intent.putExtra("headThumbUrl", replyList.get(index).getUser().getIconThum());
						act.startActivity(intent);
						break;
					case 2:
						Intent intent1 = new Intent(act,OtherMsgAct.class);
						intent1.putExtra("userId", replyList.get(index).getReply_user().getUserId());
						intent1.putExtra("nickname", replyList.get(index).getReply_user().getNickName());
						intent1.putExtra("headUrl", replyList.get(index).getReply_user().getIcon());
						intent1.putExtra("headThumbUrl", replyList.get(index).getReply_user().getIconThum());
						act.startActivity(intent1);
						break;
					case 3:
						// Opens InviteMsgAct for the post. The post's author is named by their
						// managed community when one exists, else by nickname. The tapped reply's
						// author becomes the reply target.
						if("InviteDetail".equals(from)){//招募详情回复
							Intent intent2 = new Intent(act,InviteMsgAct.class);
							intent2.putExtra("topic_id", topic_id);//回复招募id
							intent2.putExtra("id", msgModel.getId());//回复招募信息id
							intent2.putExtra("createUserHead", msgModel.getUser().getIconThum());//招募人头像
							intent2.putExtra("createContent", msgModel.getContent());//招募内容
							if(msgModel.getUser().getManaged_community()!=null){
								intent2.putExtra("createUserName", msgModel.getUser().getManaged_community().getName());//招募人昵称
							}else{
								intent2.putExtra("createUserName", msgModel.getUser().getNickName());//招募人昵称
							}
							intent2.putExtra("user_id", replyList.get(index).getUser().getUserId());//回复回复人用户id
							intent2.putExtra("userName", replyList.get(index).getUser().getNickName());//回复回复人昵称
							intent2.putExtra("msg", msgModel);
							act.startActivity(intent2);
						}else if("InviteMsg".equals(from)){//招募回复
							InviteMsgAct.showReply(replyList.get(index).getId(),replyList.get(index).getUser().getUserId());
							if(replyList.get(index).getUser()!=null){
								if(replyList.get(index).getUser().getManaged_community()!=null){
									InviteMsgAct.et_content.setHint("回复@"+replyList.get(index).getUser().getManaged_community().getName());
								}else{
									InviteMsgAct.et_content.setHint("回复@"+replyList.get(index).getUser().getNickName());
								}
							}else{
								InviteDetailAct.et_comment.setHint("回复@"+replyList.get(index).getUser().getNickName());
							}
						}
						// For any other from value, tapping content does nothing.
						break;
					case 4:
						break;
					default:
						break;
					}
				}

				@Override
				public void setTextStyle(TextPaint ds, Integer tag) {
					// Tags 1 and 2 are drawn sky blue and 3 black. Tag 4 is drawn gray at fontSp
					// pixels, so only the time segment uses the fixed 10sp size.
					switch (tag) {
					case 1:
						ds.setColor(act.getResources().getColor(R.color.sky_blue));
						break;
					case 2:
						ds.setColor(act.getResources().getColor(R.color.sky_blue));
						break;
					case 3:
						ds.setColor(act.getResources().getColor(R.color.black));//黑色
						break;
					case 4:
						ds.setColor(act.getResources().getColor(R.color.gray_99));
						ds.setTextSize(fontSp);
						break;
					default:
						break;
					}

				}
			};
			// All four spans share this row's listener and differ only by tag.
			MyClickSpan myClickSpan1 = new MyClickSpan(mListener, 1);//代号1
			MyClickSpan myClickSpan2 = new MyClickSpan(mListener, 2);//代号2
			MyClickSpan myClickSpan3 = new MyClickSpan(mListener, 3);//代号3
			MyClickSpan myClickSpan4 = new MyClickSpan(mListener, 4);//代号4

			// An ImageSpan needs bounds on its drawable; the intrinsic size keeps the icon's
			// natural dimensions. Both image spans share this drawable.
			Drawable d = act.getResources().getDrawable(R.drawable.icon_user_self);  
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()); 
			ImageSpan imageSpans = new ImageSpan(d,DynamicDrawableSpan.ALIGN_BASELINE); 
			ImageSpan imageSpan = new ImageSpan(d,DynamicDrawableSpan.ALIGN_BASELINE); 
			// The four flag combinations below cover every case when getUser() is non-null.
			SpannableStringBuilder builder = null;
			if(replyList.get(i).getUser()!=null){
				if(firstFlag==0&&secondFlag==0){//都不是楼主
					// Example: "Ann"+"回复"+"Bob"+":"+"hi"+"  "+"3月5日 14:07" gives 23 characters.
					// Span 1 is [0,3), the gray span [3,5), span 2 [5,8), span 3 [8,11) and span 4
					// [11,23).
					builder = new SpannableStringBuilder(nickName+replyText+replyName+":"+content+"  "+ctime);
					builder.setSpan(myClickSpan1, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(blackLight, nickName.length(), nickName.length()+replyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(myClickSpan2, nickName.length()+replyText.length(), nickName.length()+replyText.length()+replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Span 3 starts at the colon, so tapping ":" counts as tapping the content.
					builder.setSpan(myClickSpan3, nickName.length()+replyText.length()+replyName.length(), nickName.length()+replyText.length()+replyName.length()+content.length()+":".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(myClickSpan4, nickName.length()+replyText.length()+replyName.length()+content.length()+":".length(), nickName.length()+replyText.length()+replyName.length()+content.length()+":".length()+"  ".length()+ctime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else if(firstFlag==1&&secondFlag==0){//回复人是楼主
					// louzhu adds six characters right after the author's name; the ImageSpan
					// draws the icon in place of that text.
					builder = new SpannableStringBuilder(nickName+louzhu+replyText+replyName+":"+content+"  "+ctime);
					builder.setSpan(myClickSpan1, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(imageSpans, nickName.length(), nickName.length()+louzhu.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					builder.setSpan(blackLight, nickName.length()+louzhu.length(), nickName.length()+louzhu.length()+replyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(myClickSpan2, nickName.length()+louzhu.length()+replyText.length(), nickName.length()+louzhu.length()+replyText.length()+replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(myClickSpan3, nickName.length()+louzhu.length()+replyText.length()+replyName.length(), nickName.length()+louzhu.length()+replyText.length()+replyName.length()+content.length()+":".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(myClickSpan4, nickName.length()+louzhu.length()+replyText.length()+replyName.length()+content.length()+":".length(), nickName.length()+louzhu.length()+replyText.length()+replyName.length()+content.length()+":".length()+"  ".length()+ctime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else if(firstFlag==0&&secondFlag==1){//被回复人是楼主
					// Here the target is msgModel's user, so replyText and replyName are already
					// empty. The text shows no target, and the image span starts and ends at the
					// same offset.
					if(replyList.get(i).getReply_user().getUserId().equals(msgModel.getUser().getUserId())){
						builder = new SpannableStringBuilder(nickName+replyText+replyName+":"+content+"  "+ctime);
						builder.setSpan(myClickSpan1, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(blackLight, nickName.length(), nickName.length()+replyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(myClickSpan2, nickName.length()+replyText.length(), nickName.length()+replyText.length()+replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(imageSpans, nickName.length()+replyText.length()+replyName.length(), nickName.length()+replyText.length()+replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						builder.setSpan(myClickSpan3, nickName.length()+replyText.length()+replyName.length(), nickName.length()+replyText.length()+replyName.length()+content.length()+":".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(myClickSpan4, nickName.length()+replyText.length()+replyName.length()+content.length()+":".length(), nickName.length()+replyText.length()+replyName.length()+content.length()+":".length()+"  ".length()+ctime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						// The icon goes after the target's name, because the target is the one
						// matching the reply user id.
						builder = new SpannableStringBuilder(nickName+replyText+replyName+louzhu+":"+content+"  "+ctime);
						builder.setSpan(myClickSpan1, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(blackLight, nickName.length(), nickName.length()+replyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(myClickSpan2, nickName.length()+replyText.length(), nickName.length()+replyText.length()+replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(imageSpans, nickName.length()+replyText.length()+replyName.length(), nickName.length()+replyText.length()+replyName.length()+louzhu.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						builder.setSpan(myClickSpan3, nickName.length()+replyText.length()+replyName.length()+louzhu.length(), nickName.length()+replyText.length()+replyName.length()+louzhu.length()+content.length()+":".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(myClickSpan4, nickName.length()+replyText.length()+replyName.length()+louzhu.length()+content.length()+":".length(), nickName.length()+replyText.length()+replyName.length()+louzhu.length()+content.length()+":".length()+"  ".length()+ctime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
				}else if(firstFlag==1&&secondFlag==1){//都是楼主
					// The icon marks only the author; nothing follows the target's name.
					builder = new SpannableStringBuilder(nickName+louzhu+replyText+replyName+":"+content+"  "+ctime);
					builder.setSpan(myClickSpan1, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(imageSpans, nickName.length(), nickName.length()+louzhu.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					builder.setSpan(blackLight, nickName.length()+louzhu.length(), nickName.length()+louzhu.length()+replyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(myClickSpan2, nickName.length()+louzhu.length()+replyText.length(), nickName.length()+louzhu.length()+replyText.length()+replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(myClickSpan3, nickName.length()+louzhu.length()+replyText.length()+replyName.length(), nickName.length()+louzhu.length()+replyText.length()+replyName.length()+content.length()+":".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(myClickSpan4, nickName.length()+louzhu.length()+replyText.length()+replyName.length()+content.length()+":".length(), nickName.length()+louzhu.length()+replyText.length()+replyName.length()+content.length()+":".length()+"  ".length()+ctime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			}else{
				// This layout has no target and no icon, only name, colon, content and time.
				builder = new SpannableStringBuilder(nickName+":"+content+"  "+ctime);
				builder.setSpan(myClickSpan1, 0, nickName.length()+":".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(myClickSpan3, nickName.length(), nickName.length()+":".length()+content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(myClickSpan4, nickName.length()+content.length()+":".length(), nickName.length()+":".length()+content.length()+"  ".length()+ctime.length()+":".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}


			// LinkMovementMethod routes taps to the ClickableSpans; without it, clickText would
			// never run.
			name.setText(builder);
			name.setMovementMethod(LinkMovementMethod.getInstance()); 
			// Rows are added in list order, below any rows added earlier.
			reply_layout.addView(cmt_eachView);
		}
	}

}
