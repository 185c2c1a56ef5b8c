/*
 * Edits a user's profile (nickname, sex, school, major, real name and enrolment date) and changes
 * their avatar. onCreate binds the views, shows the cached avatar, and pre-fills the fields from
 * CurrentUserInfo when the launching screen's className is one of the listed callers. Schools,
 * majors, the date, the sex and photos come back through pickers, dialogs and onActivityResult
 * into the shared fields. Save validates the fields and sends them through BizUpdateUser; the
 * result arrives in the BizResultReceiver callbacks. A new avatar goes camera or gallery, then
 * crop, then upload on a worker thread, and the result is reported through uploadHandler.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizUpdateUserModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.net.biz.BizUpdateUser;
import com.fenvilio.xgm.net.connection.ConnectUtil;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.views.cityschool.SelectCityAct;
import com.fenvilio.xgm.views.cityschool.SelectMajorAct;
import com.fenvilio.xgm.views.main.MainAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RegUInfoActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
	BizResultReceiver{
	/**
	 * Value of the "className" extra when the screen follows password registration; a successful
	 * save then goes on to MainAct.
	 */
	private static final String REGPWDACT = "RegPwdActivity";
	/**
	 * Value of the "className" extra when opened from UserHomeAct; back and a successful save then
	 * post the current user to UserHomeAct.myHandler.
	 */
	private static final String USERHOMEACT="UserHomeAct";
	/**
	 * Request code used when starting the school picker.
	 */
	private static final int REGUINFO =1000;
	/**
	 * Result code that onActivityResult treats as a school result carrying "school" and "schoolId"
	 * extras.
	 */
	private static final int SCHOOLRESULT =1;
	/**
	 * Used both as the request code for the major picker and as the result code onActivityResult
	 * checks for a "major" extra.
	 */
	private static final int REGMAJOR =8;
	/**
	 * bizID given to BizUpdateUser for the profile update request.
	 */
	private static final int USER_UPDATE =10001;
	
	private ImageView imgbt_camare;
	private ImageView imgbt_head;
	private TextView tv_topbar;
	private ImageView topbar_back;
	private EditText et_nickname;
	private EditText et_sex;
	public EditText et_school;
	private EditText et_specialty;
	private EditText et_realname;
	private EditText et_admTime;			
	private Button bt_save;
	private RelativeLayout select_sex;
	private RelativeLayout select_university;
	private ImageDownLoader mImageDownLoader;
	
	private ProgressDialog pd;
	//data for upload
	private String token;
	private String nickname ;
	private String name;
	private String sex;
	private String university;
	private String admTime;
	/**
	 * School id sent with the update; set by skipFrom or by a school result, and needed before the
	 * major picker can open.
	 */
	private String universityId;
	private String specialty;
	private String mobile;
	private String pwd;
	private String deviceId;
	/**
	 * Kept in a field so onCheckedChanged can close the sex dialog as soon as a choice is made.
	 */
	AlertDialog dialog;				// sex selection dialog
	private RadioButton rb_boy;
	private RadioButton rb_gril;
	
	/**
	 * Reused for several launches and for reading the launching intent, so its value depends on
	 * the last action taken.
	 */
	Intent intent;
	/**
	 * Launcher's "className" extra; skipFrom and bizSuccess choose their behaviour from it.
	 */
	String className;
		
	//photo
	public static final int REQUEST_CAMERA = 1;
	/**
	 * Request codes for the gallery, the camera and the crop step; CROP_RESOULT marks the last
	 * step of the avatar flow.
	 */
	public static final int REQUEST_PHOTO = 2;
	public static final int CROP_RESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * File URI of tempPath; the camera writes here, and the crop step both reads this URI in the
	 * camera case and writes its output here.
	 */
	private Uri imageUri;
	private String filepath;
	private String realpath;
	/**
	 * Avatar work file named from the current time in milliseconds, so each visit to this screen
	 * gets a new file; this is the file that gets uploaded.
	 */
	private String tempPath;
	private String ImageName;
	
	// avatar upload
	private ProgressDialog progress;
	/**
	 * message.what codes that uploadHandler handles for the outcome of an upload.
	 */
	protected static final int UPLOAD_IMG_OK = 10;
	protected static final int UPLOAD_IMG_FAIL = 11;
	
	/**
	 * Order matters: initview must bind the views before skipFrom writes the pre-filled values
	 * into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uinfo);
		mImageDownLoader = ImageDownLoader.getInstance(this);
		initview();
		skipFrom();
	}
	
	/**
	 * Both analytics SDKs are told about resume and pause so that time on this screen is counted.
	 */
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
	
	/**
	 * Binds every view and routes all clicks to onClick; the specialty row is bound only by id
	 * because it needs no field. setUserIcon runs last because it uses imgbt_head and
	 * imgbt_camare.
	 */
	private void initview(){
		
		imgbt_camare=(ImageView) findViewById(R.id.uinfo_img_camera);
		imgbt_head=(ImageView) findViewById(R.id.uinfo_imgbt_head);
		tv_topbar=(TextView) findViewById(R.id.topbar_tv_user);
		topbar_back=(ImageView) findViewById(R.id.topbar_back);		
		et_nickname=(EditText) findViewById(R.id.uinfo_et_nickname);
		et_specialty=(EditText) findViewById(R.id.uinfo_et_specialty);
		et_sex=(EditText) findViewById(R.id.uinfo_et_sex);
		et_school=(EditText) findViewById(R.id.uinfo_et_university);
		et_realname=(EditText) findViewById(R.id.uinfo_et_realname);
		et_admTime=(EditText) findViewById(R.id.uinfo_et_admtime);
		bt_save=(Button) findViewById(R.id.uinfo_bt_save);
		select_sex=(RelativeLayout) findViewById(R.id.uinfo_layout_sex);
		select_university=(RelativeLayout)findViewById(R.id.uinfo_layout_university);
		tv_topbar.setText("\u4e2a\u4eba\u8d44\u6599");
		tv_topbar.setTextColor(getResources().getColor(R.color.black));
		imgbt_head.setOnClickListener(this);
		topbar_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		et_admTime.setOnClickListener(this);
		select_sex.setOnClickListener(this);
		select_university.setOnClickListener(this);
		findViewById(R.id.uinfo_layout_specialty).setOnClickListener(this);
		setUserIcon();
	}
	
	/**
	 * Prepares the cache paths and shows the user's avatar.
	 */
	private void setUserIcon(){
		// Creates the cache directory first so that the later camera, crop and save steps can
		// write into it.
		filepath=Constants.CACHE_STORE_PATH; 		// image cache directory
		File file=new File(filepath);
		if (!file.exists()) {
			file.mkdirs();
		}
		ImageName=CurrentUserInfo.getUserInfo().getIconThum();
		if (!StringUtil.isStrEmpty(ImageName)) {
			// The cached file name is the encrypted thumbnail URL plus ".jpg", which keeps one
			// cache file per URL.
			ImageName=AppUtil.encrypt(ImageName)+".jpg";
		}
		
		realpath=filepath+ImageName;
		tempPath=filepath+System.currentTimeMillis()+".jpg";
		imageUri=Uri.fromFile(new File(tempPath));
		Bitmap bm =null;
		if (!StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getIconThum())) {
			// Called only when there is a thumbnail URL; a null bitmap falls back to the default
			// head and shows the camera badge.
			bm=mImageDownLoader.downloadImage(CurrentUserInfo.getUserInfo().getIconThum(), imgbt_head, false, true);
		}
		if (bm!=null) {
			// Scales the bitmap to 128x128 and rounds the corners with radius 10 for the header.
			Bitmap roundbm=PhotoTools.toRoundCorner(PhotoTools.resizeBitmap(bm, 128, 128), 10);
			imgbt_head.setImageBitmap(roundbm);
		} else {
			imgbt_head.setImageResource(R.drawable.ic_head);
			imgbt_camare.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	
	/** 
	 * Checks that all fields are filled in and names are at most 12 characters.
	 */
	private boolean isNotEmpty(){
		// Reads every field into the upload fields, then tests them in order and stops at the
		// first failure with one toast, so the user sees a single problem at a time. Nickname and
		// real name must each be 12 characters or fewer: 12 passes, 13 fails.
		boolean flag=false;
		nickname=et_nickname.getText().toString()+"";
		name=et_realname.getText().toString()+"";
		System.out.println("name length= "+name.length());
		university=et_school.getText().toString();
		specialty=et_specialty.getText().toString()+"";
		admTime=et_admTime.getText().toString();
		sex=et_sex.getText().toString();
		if (StringUtil.isStrEmpty(nickname)) {
			Toast.makeText(getApplicationContext(), "\u8bf7\u8d50\u82b3\u540d", Toast.LENGTH_SHORT).show();
		} else if(nickname.length()>12){
		    Toast.makeText(getApplicationContext(), "\u540d\u5b57\u592a\u957f\uff0c\u4eba\u5bb6\u90fd\u8bb0\u4e0d\u4f4f\u5566", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isStrEmpty(sex)) {
			Toast.makeText(getApplicationContext(), "\u62b1\u6b49\uff0c\u6211\u4eec\u6682\u65f6\u4e0d\u652f\u6301\u5973\u6c49\u5b50\u3002\u3002\u3002", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isStrEmpty(university)) {
			Toast.makeText(getApplicationContext(), "\u9009\u4e00\u4e2a\u5b66\u6821\u5148", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isStrEmpty(specialty)) {
			Toast.makeText(getApplicationContext(), "\u7559\u4e0b\u4e13\u4e1a\uff0c\u4e0d\u4e22\u4eba", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isStrEmpty(name)) {
			Toast.makeText(getApplicationContext(), "\u8bf7\u586b\u5199\u771f\u5b9e\u59d3\u540d", Toast.LENGTH_SHORT).show();
		}else if (name.length()>12) {
			Toast.makeText(getApplicationContext(), "\u540d\u5b57\u592a\u957f\uff0c\u4eba\u5bb6\u90fd\u8bb0\u4e0d\u4f4f\u5566", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isStrEmpty(admTime)) {
			Toast.makeText(getApplicationContext(), "\u5565\u65f6\u5019\u5165\u5b66\u7684\u554a\uff1f", Toast.LENGTH_SHORT).show();
		}else{
			flag=true;
		}
		return flag;
	}
	
	
	/**
	 * Collects the account data needed for the update request.
	 */
	private void getData(){
	
		// Re-reads specialty and loads the token and account data from CurrentUserInfo. It must
		// run after isNotEmpty, because the save request uses the token read here.
		specialty=et_specialty.getText().toString();
		token=CurrentUserInfo.getUserInfo().getToken();
		mobile=CurrentUserInfo.getUserInfo().getPhoneNum();
		pwd=CurrentUserInfo.getUserInfo().getPassword();
		deviceId=AppUtil.getInstance().getDeviceId();
	}
	
	/**
	 * Fills in the current profile when opened from an existing user's page.
	 */
	private void skipFrom(){
		
		// When the extra names one of the four listed screens, the fields are filled from
		// CurrentUserInfo. For any other value they stay empty, and universityId stays unset until
		// a school is picked.
		intent=getIntent();
		className=intent.getStringExtra("className");
		if (className.equals(USERHOMEACT)||className.equals("DetailActivity")
				||className.equals("JoinComUInfoAct")||className.equals("TicketRoom")) {
			
			
			nickname=CurrentUserInfo.getUserInfo().getNickName();
			sex=CurrentUserInfo.getUserInfo().getSex();
			university=CurrentUserInfo.getUserInfo().getUniversity();
			universityId=CurrentUserInfo.getUserInfo().getUniversityId();
			admTime=CurrentUserInfo.getUserInfo().getAdmissionTime();
			specialty=CurrentUserInfo.getUserInfo().getSpecialty();
			name=CurrentUserInfo.getUserInfo().getUserName();
			et_nickname.setText(nickname);
			et_school.setText(university);
			et_specialty.setText(specialty);
			et_realname.setText(name);
			et_admTime.setText(admTime);
			
			// Any stored value other than "FEMALE", including null, shows the second label.
			if ("FEMALE".equals(sex)) {
				et_sex.setText("\u5973");
			} else {
				et_sex.setText("\u7537");
			}
		}
		
	}
	/**
	 * Single click dispatcher for the views that initview registered.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_back:
			// Back hands the current user to UserHomeAct only when that screen opened this one, so
			// it can refresh before this activity finishes.
			Message msg = new Message();
			msg.obj = CurrentUserInfo.getUserInfo();
			if (USERHOMEACT.equals(getIntent().getStringExtra("className"))) {
				UserHomeAct.myHandler.sendMessage(msg);
			}
			finish();
			break;
		case R.id.uinfo_imgbt_head:
			selectLocalImage();
			break;
		case R.id.uinfo_et_admtime:
			showDialog(R.id.uinfo_et_admtime);
			break;
		case R.id.uinfo_layout_sex:
			showSelectSex();
			break;
		case R.id.uinfo_layout_specialty:
			// universityId comes from the prefilled user or from a school picked on this screen.
			if (!StringUtil.isStrEmpty(universityId)) {
				intent=new Intent(this, SelectMajorAct.class);
				intent.putExtra("id", universityId);
				startActivityForResult(intent, REGMAJOR);
			}else {
				ViewerUtil.showTipDialog(this, "\u9009\u62e9\u4e86\u5b66\u6821\u540e\u624d\u80fd\u9009\u4e13\u4e1a", false);
			}
			
			break;
		case R.id.uinfo_layout_university:
			// Passes the current school text to the picker; the reply is handled in
			// onActivityResult under SCHOOLRESULT.
			intent = new Intent(this,SelectCityAct.class);
			intent.putExtra("from", "uinfo");
			intent.putExtra("university", et_school.getText().toString());
			startActivityForResult(intent,REGUINFO);
			break;
		case R.id.uinfo_bt_save:
			// Nothing is sent if validation fails; the toast from isNotEmpty is the only feedback.
			if (isNotEmpty()) 
			{
				getData();
				// Turns the two display labels, the same ones skipFrom writes, into the
				// FEMALE/MALE values the request sends; any other text is sent unchanged.
				if ("\u5973".equals(sex)) {
					sex="FEMALE";
				} else if ("\u7537".equals(sex)) {
					sex="MALE";
				}
				// The reply comes back through this activity's bizSuccess, bizFailed or
				// connectError.
				BizUpdateUser biz=new BizUpdateUser(this, USER_UPDATE, null);
				biz.updateUserProfile(token, name, sex, universityId, admTime,specialty, nickname);
			}
			break;
		}
	}
	
	/**
	 * Fires for both radio buttons from showSelectSex. Choosing one stores the button's text in
	 * sex, puts the label into et_sex and closes the dialog.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.dialog_sex_boy:
			rb_boy.setChecked(isChecked);
			sex=(String) rb_boy.getText();
			et_sex.setText("\u7537");
			dialog.dismiss();
			System.out.println("sex:------"+sex);
			break;
		case R.id.dialog_sex_gril:
			rb_gril.setChecked(isChecked);
			sex=(String) rb_gril.getText();
			dialog.dismiss();
			et_sex.setText("\u5973");
			System.out.println("sex:------"+sex);
			break;
		}
	}
	
	/**
	 * Shows the sex selection dialog.
	 */
	private void showSelectSex(){
		// Builds a new dialog on every tap, so rb_boy, rb_gril and dialog always refer to the
		// dialog currently shown.
		AlertDialog.Builder builer=new AlertDialog.Builder(this);
	    View view=View.inflate(this, R.layout.dialog_select_sex, null);
		rb_boy=(RadioButton) view.findViewById(R.id.dialog_sex_boy);
		rb_gril=(RadioButton) view.findViewById(R.id.dialog_sex_gril);
		rb_boy.setOnCheckedChangeListener(this);
		rb_gril.setOnCheckedChangeListener(this);
		dialog=builer.create();
		dialog.setView(view);
		dialog.show();
	}
	
	/**
	 * Activity-managed dialog created for showDialog(R.id.uinfo_et_admtime); other ids go to the
	 * default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case R.id.uinfo_et_admtime:
			// DatePickerDialog months start at zero, so the 9 passed here is the tenth month.
			dialog = new DatePickerDialog(this, onDateSetListener, 2014, 9, 7);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {			
			// monthOfYear is zero-based, so 1 is added; nothing is zero-padded, so month index 0
			// and day 5 give "year-1-5".
			admTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;			
			et_admTime.setText(admTime);
			System.out.println("\u5165\u5b66\u2014\u2014---"+admTime);
		}
	};
	
	@Override
	public void bizStarted(int bizID) {
		
	}
	/**
	 * The changes are applied only when the model has no error code. The cast assumes the only
	 * request this screen sends is the profile update.
	 */
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		BizUpdateUserModel biz=(BizUpdateUserModel) model;
		if (StringUtil.isStrEmpty(biz.getErrorCode())) {
			// Saves CurrentUserInfo to the local database so the stored copy matches the profile
			// that was just sent.
			DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo()); // store the updated user locally
			System.out.println("\u66f4\u6539\u6635\u79f0= "+CurrentUserInfo.getUserInfo().getNickName());
			Toast.makeText(this, "\u8d44\u6599\u4fee\u6539\u6210\u529f\uff01", Toast.LENGTH_LONG).show();
			
			intent=getIntent();
			// After registration the user moves on to MainAct. From UserHomeAct the refreshed user
			// is posted to that screen's handler. Every other caller simply finishes.
			if (REGPWDACT.equals(intent.getStringExtra("className"))) 
			{
				startActivity(new Intent(this, MainAct.class));
				finish();
			}else if (USERHOMEACT.equals(className)) {
				Message msg = new Message();
				msg.obj = CurrentUserInfo.getUserInfo();
				UserHomeAct.myHandler.sendMessage(msg);
				finish();
			} else {
				finish();
			}
		}
	}


	/**
	 * Closes any visible progress dialog and shows the status code followed by the server message.
	 */
	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
		if (pd!=null&&pd.isShowing()) {
			pd.dismiss();
		}
		ViewerUtil.showTipDialog(this, new StringBuilder(String.valueOf(erorr.getStatusCode())).append(erorr.getMsg()).toString(), true);
	}
	@Override
	public void connectError(int bizID, ConnError erorr) {
		if (pd!=null&&pd.isShowing()) {
			pd.dismiss();
		}
		ViewerUtil.showTipDialog(this, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff01", false);
	}
	
	/**
	 * Picker replies are matched by result code and photo steps by request code, so one call can
	 * update a field and also move the photo flow on. The first two branches read extras from
	 * data, so they need a non-null intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode=", new StringBuilder(String.valueOf(requestCode)).toString());
		getContentResolver();
		if (resultCode == REGMAJOR ) {
			et_specialty.setText(data.getStringExtra("major"));
			
		}
		if (resultCode == SCHOOLRESULT) {
			university = data.getStringExtra("school");
			universityId = data.getStringExtra("schoolId");
			et_school.setText(university);
		}
		
		// Any result other than RESULT_CANCELED moves the avatar flow on: gallery or camera leads
		// to crop, and crop leads to preview and upload.
		if (resultCode!= Activity.RESULT_CANCELED) {
			if (requestCode==REQUEST_PHOTO) {
				// A gallery pick returns a content URI, which is passed to the crop step as input.
				startPhotoZoom(data.getData());
			}
			if (requestCode==REQUEST_CAMERA) {
				// The camera wrote to imageUri through EXTRA_OUTPUT, so the crop reads from and
				// writes to the same file.
				startPhotoZoom(imageUri);
			}
			// The crop wrote its output to imageUri. That file is decoded for a 400x400 rounded
			// preview, and uploadUserIcon then sends the same file through tempPath.
			if (requestCode == CROP_RESOULT) {
				if (imageUri!=null) {
					Bitmap photo=decodeUriAsBitmap(imageUri);
					imgbt_head.setImageBitmap(PhotoTools.toRoundCorner(PhotoTools.resizeBitmap(photo, 400, 400),10));
					uploadUserIcon();
				}
			}
		}
	}
	
	private Bitmap decodeUriAsBitmap(Uri uri){
		return PhotoTools.decodeUriAsBitmap(this, uri, false);
	}
	
	 /**
	  * Checks external storage before starting either source. Item 0 opens an image content picker
	  * and item 1 starts the camera; the third item matches neither branch and only closes the
	  * list.
	  */
	 protected void selectLocalImage() {
	        CharSequence[] items = { "\u624b\u673a\u76f8\u518c", "\u624b\u673a\u62cd\u7167", "\u53d6\u6d88" };
	        AlertDialog dlg = new AlertDialog.Builder(this).setTitle("\u4ece\u624b\u673a\u9009\u62e9\u56fe\u7247").setItems(items,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // requires external storage
									if (item == 1) {
										Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
										getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
										startActivityForResult(getImageByCamera,REQUEST_CAMERA );
									} else if (item == 0) {
		                        Intent getImage=new Intent(Intent.ACTION_GET_CONTENT, null);   
		                        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);   
		                        startActivityForResult(getImage,REQUEST_PHOTO);   
									}
								} else {									
									Toast.makeText(RegUInfoActivity.this,"\u624b\u673a\u6ca1\u6709\u5b58\u50a8\u5361\uff01",Toast.LENGTH_LONG).show();																		
								}
							}
						}).create();
		dlg.show();
	}
	
	/**
	 * Image ZOOM
	 * @param uri
	 */
	  public void startPhotoZoom(Uri uri) {
		  // Asks the system crop activity for a square 1:1 crop scaled to 800x800 JPEG and written
		  // to imageUri.
		  Log.e("startPhotoZoom", "input-uri:"+uri+",imageUri="+imageUri);
		  Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*"); 
	        intent.putExtra("crop", "true");
	        // crop aspect ratio
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        // size of the cropped output
	        intent.putExtra("outputX", 800);
	        intent.putExtra("outputY", 800);
	        intent.putExtra("scale", true);
	        intent.putExtra("scaleUpIfNeeded", true);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
	        intent.putExtra("noFaceDetection", true); // no face detection
	        // With return-data false the cropped image is read from the output file, not from the
	        // result intent.
	        intent.putExtra("return-data", false);
		 startActivityForResult(intent, CROP_RESOULT);
	 }
	  
	  
	  // saves the bitmap as JPEG to realpath
		public void saveBitmap2File(Bitmap bitmap) throws IOException {
			// Makes sure the cache directory and the target file at realpath exist before writing.
			File file = new File(filepath);
			if(!file.exists()) {
				file.mkdirs();
			}
			File f = new File(realpath);
			if(!f.exists()) {
				f.createNewFile();
			}
			try {
				FileOutputStream fOut = new FileOutputStream(f);
				// JPEG at quality 50. The bitmap is recycled after writing, so callers must not
				// use it afterwards. A missing file is only logged, while other I/O errors are
				// thrown.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
				fOut.flush();
				fOut.close();
				bitmap.recycle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		
		// uploads the cropped avatar
		private void uploadUserIcon(){
					       
			// The progress dialog is stored in pd before the thread starts, so uploadHandler and
			// the biz callbacks can close it.
			pd=ViewerUtil.getProgressDialog(this, "\u6211\u4eec\u6b63\u5728\u7814\u7a76\u4f60\u7684\u5934\u50cf");
			pd.show();
			// The upload runs off the main thread. Its params map is empty; the token and the
			// tempPath file go to ConnectUtil.post together with uploadHandler.
			new Thread() {
				public void run() {
					super.run();
					try {										
						Map<String, String> params = new HashMap<String, String>();
						ConnectUtil.post(null, CurrentUserInfo.getUserInfo().getToken(), params, tempPath,
								uploadHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();
		}
		
		/**
		 * Created on the main thread as a field, so its messages run on the UI thread. It cancels
		 * pd for every message, then shows a toast and debug output for UPLOAD_IMG_OK and
		 * UPLOAD_IMG_FAIL.
		 */
		private Handler uploadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				pd.cancel();
				switch (msg.what) {
				case UPLOAD_IMG_OK:
					Toast.makeText(RegUInfoActivity.this, "\u786e\u8ba4\u4f60\u7684\u5934\u50cf\u5728\u5fae\u7b11\u5662", Toast.LENGTH_LONG).show();
					LDebug.o(RegUInfoActivity.this, "\u4e0a\u4f20\u6210\u529f");
					break;
				case UPLOAD_IMG_FAIL:
					Toast.makeText(RegUInfoActivity.this, "\u4e0a\u4f20\u5931\u8d25\uff01", Toast.LENGTH_LONG).show();
					LDebug.o(RegUInfoActivity.this, "\u4e0a\u4f20\u5931\u8d25");
					break;

				default:
					break;
				}
			};
		};	  
}
