/*
 * Shows the current user's messages. onCreate asks the server for mails. On success they are
 * merged into the local database under the user id, the whole stored list is reloaded and
 * reversed, and the list scrolls to its last row. Tapping a row tells the server the message was
 * read, then opens an activity detail screen for types 2 and 7 or a browser for type 6 links. The
 * clear button asks for confirmation; OK deletes local rows and then asks the server to clear, and
 * success empties the list. Server replies arrive on the BizResultReceiver callbacks, told apart
 * by the request ids passed to each biz object.
 */
package com.fenvilio.xgm.views.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizMailListModel;
import com.fenvilio.xgm.models.biz.BizMessageModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.MessageModel;
import com.fenvilio.xgm.net.biz.BizMessage;
import com.fenvilio.xgm.net.biz.BizSRMails;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class MessageActivity extends Activity implements View.OnClickListener,
		DialogButtonListener,AdapterView.OnItemClickListener, BizResultReceiver {
	/**
	 * These ids tag each biz request and are matched in bizSuccess.
	 */
	private static final int MSGLIST = 1;
	private static final int ISREAD = 100;
	private static final int CLEAR_MSG = 101;
	private List<MessageModel> msgList;
	private ImageView topbar_back;
	private ListView lv_msg;
	private RelativeLayout rela_clean;
	private MessageAdapter adapter ;
	/**
	 * Holds name1 of the last tapped row. openBrowserLoad receives it, and downloadFile reads it
	 * when its thread runs.
	 */
	private String downloadApkUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initview();
		getMsgList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initview() {
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		lv_msg = (ListView) findViewById(R.id.message_listview);
		rela_clean = (RelativeLayout) findViewById(R.id.msg_rela_clean);
		topbar_back.setOnClickListener(this);
		rela_clean.setOnClickListener(this);
		lv_msg.setOnItemClickListener(this);
	}

	private void getMsgList() {
		BizSRMails msg = new BizSRMails(this, MSGLIST, null);
		// The reply comes back in bizSuccess under MSGLIST and is what first fills msgList.
		msg.doGetMsg(CurrentUserInfo.getUserInfo().getToken(), "", "",	"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.msg_rela_clean:
			// The dialog carries the view id as its tag, but btnOkClicked ignores the tag, so
			// confirming always clears messages.
			ViewerUtil.showDialog(this, "你真的都看完啦？", this, v.getId());
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows exist only once an adapter over a loaded msgList is set. After a clear the adapter
		// counts 0, so position always indexes a present item.
		String mid = msgList.get(position).getMailId();
		BizMessage biz = new BizMessage(this, ISREAD, null);
		// The read mark is sent for every tap, before any navigation; its reply is handled under
		// ISREAD.
		biz.getMsg(CurrentUserInfo.getUserInfo().getToken(), mid);
		String actId = msgList.get(position).getFromUid();
		downloadApkUrl = msgList.get(position).getName1();
		Log.e("url---", String.valueOf(downloadApkUrl));
		Log.e("mType", String.valueOf(msgList.get(position).getType()));
		//type 2 或 7，跳转到活动详情
		if (!StringUtil.isStrEmpty(actId)
				&& ("2".equals(msgList.get(position).getType()) 
						|| ("7").equals(msgList.get(position).getType()))) {
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("actId", msgList.get(position).getFromUid());
			startActivity(intent);
		}
		// Independent of the check above. Since the types differ, a row triggers at most one of
		// the two navigations.
		if (!StringUtil.isStrEmpty(msgList.get(position).getName1()) && "6".equals(msgList.get(position).getType())) {
			openBrowserLoad(downloadApkUrl);
		}
	}
	
	private void openBrowserLoad(String url) {
		// Uri.parse does not validate. If no app can handle the intent, startActivity throws
		// ActivityNotFoundException, which becomes a toast.
		Uri uri = Uri.parse(url);  
		Intent it = new Intent(Intent.ACTION_VIEW,uri);  
		try {
			startActivity(it); 
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "处理失败!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 子线程下载APK
	 */
	public void downloadFile() {
		// Runs on a new plain thread, so downloadApkUrl must already be set by a tap. A null value
		// makes new URL throw MalformedURLException, which is only printed.
		Runnable downloadRun = new Runnable() {
			public void run() {
				try {
					URL url = new URL(downloadApkUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection(); // 获取连接
					conn.setRequestMethod("GET");
					conn.setDoOutput(true);
					conn.connect();
					String dir = Environment.getExternalStorageDirectory()
							+ "/xgm/";
					String name = "xgm.apk";
					String savepath = dir + name;
					// Creates the xgm directory on external storage if missing; the file below
					// overwrites any earlier xgm.apk.
					new File(dir).mkdirs();
					FileOutputStream fos = new FileOutputStream(savepath);
					InputStream inputstream = null;
					try {
						inputstream = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						// read returns -1 at end of stream, which ends the loop. Each pass copies
						// up to 1024 bytes.
						while ((len = inputstream.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
					} finally {
						// Closing in finally releases the file, stream and connection even if a
						// read fails midway.
						fos.close();
						if (inputstream != null) {
							inputstream.close();
						}
						conn.disconnect();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		Thread downloadThread = new Thread(downloadRun);
		downloadThread.start();
	}
	/**
	 * Reads the activity's msgList directly, so swapping the list requires setting a new adapter,
	 * as bizSuccess does.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, which is what the clear path relies on.
			return msgList == null ? 0:msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageModel msg = msgList.get(position);
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_message, null);
			TextView tv_title = (TextView) view.findViewById(R.id.item_message_tv_title);
			TextView tv_time = (TextView) view.findViewById(R.id.item_message_tv_time);
			TextView tv_msg = (TextView) view.findViewById(R.id.item_message_tv_content);
			// This send time is always replaced below, either by the "none yet" text or by the
			// formatted receive time.
			tv_time.setText(msg.getSendTime());
			tv_msg.setText(msg.getMsg());
			// Types other than 6, 2, 7 and 1 keep the layout's default title.
			if ("6".equals(msg.getType())) {
				tv_title.setText("系统消息");
			} else if ("2".equals(msg.getType())) {
				tv_title.setText(msg.getName1());
			}else if ("7".equals(msg.getType())) {
				tv_title.setText("周边活动");
			} else if ("1".equals(msg.getType()) ) {
				tv_title.setText("用户内容更新");
			}
			
			if(StringUtil.isStrEmpty(msg.getReceiveTime())){
				tv_time.setText("暂无");
			}else{
			
				Date date = TimeUtil.parseCST2Date(msg.getReceiveTime());
				Calendar cld = Calendar.getInstance();
				cld.setTime(date);
				int year =  cld.get(Calendar.YEAR);
				int month =  cld.get(Calendar.MONTH) +1;
				int day =  cld.get(Calendar.DAY_OF_MONTH);	
				String weeks =  AppUtil.getInstance().getWeekDay("周" , year, month, day);
				String time =  TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);
				
				// Month 3, day 7 at 14:05 renders as "3-7", then AppUtil's weekday text, two
				// spaces and "14:05"; nothing is zero-padded.
				tv_time.setText(month + "-" + day+" "+weeks+"  "+time);
			}
			return view;
		}
	}

	@Override
	public void bizStarted(int bizID) {

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		// Server messages are merged into the DB under the current user,
		// then the full DB list is reloaded and reversed.
		case MSGLIST:
			BizMailListModel mailListModel = (BizMailListModel) model;
			// An empty error code means success; anything else is shown in a dialog that joins the
			// code, message and request.
			if (StringUtil.isStrEmpty(mailListModel.getErrorCode())) {
				DBManager.getInstance().addMsgs(
						mailListModel.getMsgArrayList(),
						CurrentUserInfo.getUserInfo().getUserId());
				// The list is reloaded from the database rather than taken from the reply, so it
				// holds earlier stored messages as well as new ones. It is reversed and scrolled
				// to its last index.
				msgList = DBManager.getInstance().loadMsgs();
				Collections.reverse(msgList);
				adapter = new MessageAdapter();
				lv_msg.setAdapter(adapter);
				lv_msg.setSelection(msgList.size() - 1);
			} else {
				ViewerUtil.showTipDialog(this, "获取评论失败"
						+ mailListModel.getErrorCode() + mailListModel.getError()
						+ mailListModel.getRequest(), false);
			}
			break;
			
		case ISREAD:
			BizMessageModel msgModel = (BizMessageModel) model;
			if(StringUtil.isStrEmpty(msgModel.getErrorCode())){
				// An isHandle of "1" in the read reply produces an already-read toast; otherwise a
				// successful reply is silent.
				if ("1".equals(msgModel.getIsHandle())) {
					Toast.makeText(getApplicationContext(), "此条消息已读过", Toast.LENGTH_SHORT).show(); 
				}
			}else{
				ViewerUtil.showTipDialog(this, "获取评论失败"
						+ msgModel.getErrorCode() + msgModel.getError()
						+ msgModel.getRequest(), false);
			}
			break;
		case CLEAR_MSG:
			BizMessageModel messageModel = (BizMessageModel) model;
			if(StringUtil.isStrEmpty(messageModel.getErrorCode())){
				// The shown list goes as the local messages did; MessageAdapter counts 0 for null.
				msgList = null;
				adapter = new MessageAdapter();
				lv_msg.setAdapter(adapter);
				// The list is emptied on any successful reply; the success toast appears only when
				// isHandle is "1".
				if ("1".equals(messageModel.getIsHandle())) {
					Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_SHORT).show(); 
				}
			}else{
				ViewerUtil.showTipDialog(this, "获取评论失败"
						+ messageModel.getErrorCode() + messageModel.getError()
						+ messageModel.getRequest(), false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
		// The same toast is shown for every request id, so a failed list load, read mark or clear
		// looks the same to the user.
		Toast.makeText(this, "处理失败!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void connectError(int bizID, ConnError erorr) {
		Toast.makeText(this, "网络连接错误!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		// Local rows are deleted before the server call. The shown list keeps its items until
		// CLEAR_MSG succeeds and nulls msgList.
		DBManager.getInstance().delMsg(CurrentUserInfo.getUserInfo().getUserId());
		BizMessage message = new BizMessage(this, CLEAR_MSG, null);
		message.clearMsg(CurrentUserInfo.getUserInfo().getToken());
	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {
	}
}
