/*
 * Composes a comment on the item whose id arrives as "aId", with up to six attached pictures, and
 * posts it through BizSendComment. dataList backs the picture grid and mixes real image paths with
 * placeholder strings containing "default" that draw the add icon: "first_default" on an empty
 * grid and "camera_default" as the trailing add slot. Each change to the selection, from the
 * launching intent, the album or the camera preview, is followed by addPicToList, which rebuilds
 * the upload list files on a background thread. The send click locks files, so it uses a completed
 * list. Results from AlbumAct (request SHOWIMG) and from PicSelectAct after a camera shot (request
 * 8) land in onActivityResult.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.biz.BizCommentModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizSendComment;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.album.AlbumAct;
import com.fenvilio.xgm.views.album.ImageManager2;
import com.fenvilio.xgm.views.picshow.PicSelectAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.bravovex.biz.http.FormFile;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SendCommentAct extends Activity implements BizResultReceiver,View.OnClickListener {

	/**
	 * Id of the commented item, read from the "aId" extra and sent with the comment.
	 */
	private String aId;
	private ImageView bt_send;// 发送按钮
	private EditText et_comment;// 输入框
	/**
	 * Request id for BizSendComment; bizSuccess switches on it.
	 */
	private static final int SEND = 1;
	private String comment;
	private ProgressDialog pd;
	private TextView tv_num;
	private LinearLayout imgLayout;
	private String mId;
	private ImageView add_comm_img;
	private ImageView topbar_back;
	/**
	 * Optional; when non-empty it is put in front of the comment text.
	 */
	private String title;
	private int imgFlag = 0;
	private GridView gridView;
	private int imgHeight;
	private int imgWidth;
	private LinearLayout.LayoutParams imgParams;
	private GridImageAdapter gridImageAdapter;
	/**
	 * Upload parts rebuilt from dataList by addPicToList; the same object is the lock between that
	 * rebuild and the send.
	 */
	private ArrayList<FormFile> files = new ArrayList<FormFile>();
	/**
	 * Grid model of image paths plus placeholder entries; GridImageAdapter reads it directly.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Paths handed over by the launching intent under "dataList", or null.
	 */
	private ArrayList<String> tDataList;

	private String filepath;// 图片路径
	private String ImageName;
	private String tempPath;
	// 网络连接类型
	int netType;

	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Request codes for startActivityForResult. The preview step uses SELECT_RESOULT + 2, which is
	 * 8, the literal that onActivityResult checks.
	 */
	public static final int REQUEST_CAMERA = 0X04;
	public static final int REQUEST_PHOTO = 0X05;
	public static final int SELECT_RESOULT = 0X06;
	public static final int SHOWIMG = 0X07;

	/**
	 * File the camera writes to. setCameraUri sets it just before capture, and it is passed on to
	 * the preview when the capture returns.
	 */
	private Uri cameraUri;
	private Uri resultUri;
	private int cmtFlag;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_comment);
		Intent intent = getIntent();
		aId = intent.getStringExtra("aId");
		title = intent.getStringExtra("title");
		// Must run before updateGridView, which uses gridImageAdapter and replaces the
		// "first_default" entry seeded here when pictures are handed over.
		initview();
		
		updateGridView();
	}

	private void updateGridView() {
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry an extras bundle. "path" and "dataList" are each
		// optional. Pictures handed over replace the "first_default" seed and are made ready for
		// upload like picked ones.
		String path = extras.getString("path");
		tDataList = (ArrayList<String>) extras.getSerializable("dataList");
		if (path != null || tDataList != null) {
			dataList.remove("first_default");
		}
		if (path != null) {
			dataList.add(path);
			// Example: after the seed is removed and one path is added, the size is 1, so an add
			// slot follows; six or more entries get no slot.
			if (dataList.size() < 6) {
				dataList.add("camera_default");
			}
			gridImageAdapter.notifyDataSetChanged();
		}
		if (tDataList != null) {
			for (int i = 0; i < tDataList.size(); i++) {
				dataList.add(tDataList.get(i));
			}
			if (dataList.size() < 6) {
				dataList.add("camera_default");
			}
			gridImageAdapter.notifyDataSetChanged();
		}
		// Runs even when nothing was handed over; then only the seed is in the list and files ends
		// up empty.
		addPicToList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	private void initview() {
		topbar_back = (ImageView) findViewById(R.id.send_comm_img_back);
		bt_send = (ImageView) findViewById(R.id.send_comm_img);
		et_comment = (EditText) findViewById(R.id.comm_et_input);
		imgLayout = (LinearLayout) findViewById(R.id.send_comm_bottom);
		topbar_back.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		tv_num = (TextView) findViewById(R.id.comm_tv_inputnum);
		et_comment.addTextChangedListener(mTextWatcher);
		imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Square side of 50dp, converted to pixels.
		imgWidth = AppUtil.dip2px(50);
		imgHeight = imgWidth;
		imgParams.width = imgWidth;
		imgParams.height = imgWidth;
		imgParams.leftMargin = 5;
		imgParams.rightMargin = 5;
		imgParams.bottomMargin = 5;
		imgParams.topMargin = 5;
		gridView = (GridView) findViewById(R.id.gridview_image);
		// Seed entry, so an empty grid still shows one add cell.
		dataList.add("first_default");
		gridImageAdapter = new GridImageAdapter();
		gridView.setAdapter(gridImageAdapter);
		this.initGridViewListener();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_comm_img_back:
			finish();
			break;
		case R.id.send_comm_img:
			comment = et_comment.getText().toString();
			// No token means no logged-in user: the login screen opens with "from" set and nothing
			// is sent, while the typed text stays in the field.
			if (StringUtil
					.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
				startActivity(new Intent(this, LoginActivity.class).putExtra(
						"from", "DetailActivity"));
			} else {
				if (StringUtil.isStrEmpty(comment)) {
					Toast.makeText(getApplicationContext(), "空白内容无法提交，服务器君很捉急",
							Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is created per send. bizSuccess, bizFailed and connectError
					// dismiss it, so they rely on a send having been started.
					pd = ViewerUtil.getProgressDialog(this, "发表成功");
					pd.show();
					//给评论加上标题
					if (!StringUtil.isStrEmpty(title)) {
						// Example: title "abc" and text "hi" give "#abc#hi".
						comment = "#" + title + "#" + comment;
					}
					// Waits for a rebuild still running, so no picked image is left out.
					synchronized (files) {
						new BizSendComment(this, SEND, null).sendComment(
								CurrentUserInfo.getUserInfo().getToken(), aId,
								comment, files);
					}
					}
			}
			break;
		}
	}
	
	/**
	 * select a local image
	 */
	protected void selectLocalImage() {
		// Item indexes follow this array: 0 opens the album, 1 the camera, and 2 does nothing
		// beyond closing the dialog.
		CharSequence[] items = { "手机相册", "手机拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// 判断存储卡是否可用
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// 拍照
							if (item == 1) {
								// A new temp file is created and cameraUri pointed at it before
								// the capture intent is launched with EXTRA_OUTPUT, so the photo
								// lands in that file.
								setCameraUri();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										cameraUri);
								startActivityForResult(intent, REQUEST_CAMERA);
							}
							// 选择
							else if (item == 0) {
								// Placeholders are stripped so that AlbumAct receives the current
								// selection as real paths.
								removeDefaultIcon();
								Intent it = new Intent();
								it.setClass(SendCommentAct.this, AlbumAct.class);
								it.putStringArrayListExtra("selectedDataList",
										dataList);
								startActivityForResult(it, SHOWIMG);
							}
						} else {
							Toast.makeText(SendCommentAct.this, "手机没有存储卡！", Toast.LENGTH_LONG)
									.show();
						}
					}
				}).create();
		dlg.show();
	}
	
	private void removeDefaultIcon() {
		// Drops entries that contain the substring "default" from dataList.
		for (int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i).contains("default")){
				dataList.remove(i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode=",requestCode+"");
		Log.e("requestCode=",requestCode+",dataList.size="+dataList.size());
		// On a cancel, the placeholders stripped before the album opened are restored so the
		// grid still has an add cell: the seed on an emptied list, else the trailing add slot
		// while below 6 entries.
		if (resultCode == RESULT_CANCELED) {
			if (dataList.size() == 0) {
				dataList.add("first_default");
			} else if (dataList.size() < 6
					&& !dataList.get(dataList.size() - 1).contains("default")) {
				dataList.add("camera_default");
			}
			gridImageAdapter.notifyDataSetChanged();
		}else{
			
		
		// 启动相机拍照完成
		if (requestCode == REQUEST_CAMERA) {
			showImageCamera(cameraUri);
		}
		// 拍照图片预览完成
		if (requestCode == 8) {
			// The preview returns its result as "resultUri", and the encoded path of that uri
			// becomes the grid entry.
			resultUri = (Uri) data.getParcelableExtra("resultUri");
			Log.e("++requestCode=8,resultUri=", resultUri + "");
			String pathString = resultUri.getEncodedPath();
			Log.e("++requestCode=8,pathString=", pathString + "");
			if (pathString != null) {
				// The last entry is dropped and the photo path takes its place; an add slot is
				// then appended while the list is below 6 entries.
				dataList.remove(dataList.size() - 1);
				dataList.add(pathString);
				if (dataList.size() < 6) {
					dataList.add("camera_default");
				}
				gridImageAdapter.notifyDataSetChanged();
			}
			//准备待上传的图片
			addPicToList();
		}

		if (requestCode == SHOWIMG) {
			// AlbumAct returns the full new selection, which replaces dataList. An add slot is
			// appended while it holds fewer than 6 paths, so 3 paths become 4 entries.
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras()
					.getSerializable("dataList");
			Log.e("requestCode=",requestCode+",tDataList.size="+tDataList.size());
			if (tDataList != null) {
				if (tDataList.size() < 6) {
					tDataList.add("camera_default");
				}
			}
			dataList.clear();
			dataList.addAll(tDataList);
			Log.e("requestCode=",requestCode+",dataList.size="+dataList.size());
			gridImageAdapter.notifyDataSetChanged();
			//准备待上传的图片
			addPicToList();
		}
		}
	}

	private void addPicToList() {
		// The thread reads its own copy of the selection, which the grid may change meanwhile.
		final ArrayList<String> picked = new ArrayList<String>(dataList);
		new Thread() {
			@Override
			public void run() {
				// Rebuilt from scratch each time, one rebuild at a time. Placeholders are skipped,
				// and images whose bytes come back null are left out.
				synchronized (files) {
				files.clear();
				if (picked.size() > 0) {
					for (int i = 0; i < picked.size(); i++) {
						String path = picked.get(i);
						if (!path.contains("default")) {
							// Each picture is decoded through PhotoTools with 1000 as the sampling
							// argument and turned back into bytes. The part name is the last path
							// segment, so "/x/y/p.jpg" gives "p.jpg", sent under field "images" as
							// image/jpeg.
							Bitmap bitmap = PhotoTools
									.decodeSampledBitmapAsFile(path, 1000);
							byte[] bytedata = PhotoTools
									.Bitmap2Bytes(bitmap);
							String data[] = path.split("/");
							String imgName = data[data.length - 1];
							Log.e("++addPicToList,imgName=", imgName + "");
							if (bytedata != null) {
								files.add(new FormFile(imgName, "images",
										bytedata, "image/jpeg"));
								System.out
										.println("##files.size add =" + files.size() + ",imgFlag=" +
												imgFlag + "data.size="	+ bytedata.length / 1024 + "kb");
							}
						}
					}
					Log.e("++addPicToList,files.size=", files.size() + "");
				}
				}
			}
		}.start();
	}

	/**
	 * 拍照后进入图片预览
	 * 
	 * @param uri
	 */
	private void showImageCamera(Uri uri) {
		Log.e("showImage", "input-uri:" + uri + ",cameraUri=" + cameraUri);
		Intent it = new Intent(this, PicSelectAct.class);
		it.putExtra("inputUri", uri);
		// SELECT_RESOULT + 2 equals 8, the code that onActivityResult checks for the preview
		// result.
		startActivityForResult(it, SELECT_RESOULT + 2);
	}

	private void setCameraUri() {
		// ********将拍后的图片存到sd卡中定义的路径下
		filepath = Constants.CACHE_STORE_PATH;
		File file = new File(filepath);
		if (!file.exists()) {
			file.mkdirs();
		}
		ImageName = System.currentTimeMillis() + "cameratemp.jpg";
		tempPath = filepath + ImageName;
		File imgFile = new File(tempPath);
		if (!imgFile.exists()) {
			try {
				imgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		cameraUri = Uri.fromFile(imgFile);
	}
	
	@Override
	public void bizStarted(int bizID) {
		// Called when the request starts; it hands this activity to AppUtil's switch3gNopic.
		AppUtil.getInstance().switch3gNopic(this);
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		BizCommentModel commentModel = (BizCommentModel)model;
		pd.dismiss();
		switch (bizID) {
		case SEND:
			// An empty error code means the comment was accepted: result code 0x64 is set for the
			// caller and the screen closes.
			if (StringUtil.isStrEmpty(commentModel.getErrorCode())) {
				Toast.makeText(this, "发表成功!", Toast.LENGTH_LONG).show();
				setResult(0x64);
				finish();
			} else {
				ViewerUtil.showTipDialog(this,
						"发表爆料失败" + commentModel.getErrorCode()
								+ commentModel.getError()
								+ commentModel.getRequest(), false);
			}
			break;

		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
		pd.dismiss();
		ViewerUtil.showTipDialog(this,
				erorr.getStatusCode() + erorr.getMsg(), false);
	}

	@Override
	public void connectError(int bizID, ConnError erorr) {
		pd.dismiss();
		Toast.makeText(this, "网络连接错误!", Toast.LENGTH_LONG).show();
	}

	// 计算评论字数
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private int num;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_comment.getSelectionStart();
			editEnd = et_comment.getSelectionEnd();
			// temp holds the full text from onTextChanged. Example: 150 characters show -10, and
			// the delete then runs from editStart - 10 to editEnd.
			num = 140 - temp.length();
			tv_num.setText(num + "");
			// Past 140, as many characters before the cursor as exceed it are removed. setText
			// fires this watcher again with the shortened text.
			if (temp.length() > 140) {
				s.delete(editStart + num, editEnd);
				et_comment.setText(s);
				et_comment.setSelection(temp.length());
			}
		}
	};
	
	private void initGridViewListener() {
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("grid.onItemClick.datalist.size="+dataList.size() +",pos="+ position);
				// Only a tap on the last cell, when that cell is a placeholder and the list is not
				// 7 entries long, opens the picker dialog. Any other tap opens the album with the
				// placeholders removed.
				if(dataList.get(position).contains("default") && position == dataList.size()-1 && 
						(dataList.size()-1) != 6){
					selectLocalImage();
				}else{
					removeDefaultIcon();
					Intent intent = new Intent(SendCommentAct.this,AlbumAct.class);					
					intent.putStringArrayListExtra("selectedDataList",dataList );	
					startActivityForResult(intent, SHOWIMG);
				}
			}
		});

	}
	
	public class GridImageAdapter extends BaseAdapter {
		private int screenWidth;
		int h;
		
		public GridImageAdapter() {	
			screenWidth = SendCommentAct.this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			// Cell side is a sixth of the screen width less 6dp in pixels; on a 720px screen where
			// 6dp is 12px, h is 108.
			h = screenWidth/6 - AppUtil.dip2px(6);
		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new ImageView is built on every call, and convertView is not reused.
			ImageView imageview =  new ImageView(SendCommentAct.this);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(h, h);
			imageview.setLayoutParams(param);
			imageview.setPadding(1, 1, 1, 1);
			// Once the seed at index 0 sits beside other entries, it is removed here during
			// binding.
			if(dataList.size() > 1 && "first_default".equals(dataList.get(0))){
				dataList.remove(0);
			}
			String path;
			// Positions past the end of dataList draw the add icon.
			if (dataList!=null && position<dataList.size()) {
				path = dataList.get(position);
			}else {
				path = "camera_default";
			}
			System.out.println("datalist.size="+dataList.size() +",pos="+ position+",path="+ path);
			if(path.contains("camera_default") || path.contains("first_default")){
				imageview.setImageResource(R.drawable.icon_add_img);
			}else{
				System.out.println("!!!default");

			// Real paths load through ImageManager2, which is given the add icon resource and a
			// size of 100 by 100.
			ImageManager2.from(SendCommentAct.this).displayImage(
					imageview,path, R.drawable.icon_add_img,100, 100);
			}
			return imageview;
		}
	}
}
