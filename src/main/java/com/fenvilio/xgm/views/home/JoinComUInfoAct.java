/*
 * Shows the current user's profile in a form with read-only fields and sends it to the server as a
 * profile update; on success it opens the community question screen. The values come from
 * CurrentUserInfo through skipFrom when the launcher is DetailActivity or CommunityHome, and
 * initview with skipFrom rerun on every resume. A submit goes isNotEmpty, then getData, then
 * BizUpdateUser, and the answer returns through the BizResultReceiver callbacks, which close the
 * shared progress dialog. The avatar path goes from selectLocalImage to the camera or gallery,
 * then to the system cropper writing into temp.jpg, then onActivityResult displays the result and
 * uploadUserIcon posts it on a worker thread, with uploadHandler reporting the outcome.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.fenvilio.xgm.views.user.RegUInfoActivity;
import com.fenvilio.xgm.views.user.SelectSchoolActivity;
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

/**
 * 
 * @Description: 社团初次加入时完善个人资料
 */
public class JoinComUInfoAct extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, BizResultReceiver {

    /**
     * Working copies of the profile values; before a submit isNotEmpty refills them from the text
     * boxes, so what the boxes show, not earlier assignments, is what gets sent.
     */
    private String nickname, sex, university, admTime, specialty, name;

    private ImageView imgbt_camare, imgbt_head;

    /**
     * The sex choice dialog, kept in a field so onCheckedChanged can close it once a radio button
     * is checked.
     */
    AlertDialog dialog;

    private EditText et_nickname, et_specialty, et_sex, et_realname,
            et_admTime;
    public EditText et_school;
    private Button bt_finish;

    private RadioButton rb_boy, rb_gril;

    private static final String REGPWDACT = "RegPwdActivity";

    Intent intent;
    private RelativeLayout select_sex, select_university;

    private SharedPreferences sp;

    private static final String USERHOMEACT = "UserHomeAct";

    private static final int SCHOOLRESULT = 1;
    /**
     * Request code for the school picker started from onClick; the picker's answer is recognised
     * in onActivityResult by result code SCHOOLRESULT.
     */
    private static final int REGUINFO = 1000;

    private static final int USER_UPDATE = 10001;

    /**
     * Server id of the chosen school; the text box holds only the display name, and this is the
     * value sent to updateUserProfile.
     */
    private String universityId;
    // 用户信息
    private String token, mobile, pwd, deviceId;

    private ProgressDialog progress;

    private TextView topbar_back_txt, topbar_next, tv_topbar;

    protected static final int UPLOAD_IMG_OK = 10;
    protected static final int UPLOAD_IMG_FAIL = 11;
    /**
     * One progress dialog field serves both the profile submit and the avatar upload; the
     * callbacks and uploadHandler close whichever was shown last.
     */
    private ProgressDialog pd;
    /** 上传头像相关变量 **/
    public static final String IMAGE_UNSPECIFIED = "image/*";
    // 请求Gallery程序
    public static final int REQUEST_PHOTO = 2;
    // 请求相机
    public static final int REQUEST_CAMERA = 1;
    // 剪裁请求码
    public static final int CROP_RESOULT = 3;
    private ImageView topbar_back_img;
    /**
     * Cache directory from Constants; setUserIcon creates it when absent.
     */
    private String filepath;
    private String realpath;

    private String ImageName;
    /**
     * Fixed temp.jpg in the cache directory; imageUri points at it and is handed to both camera
     * and cropper as output, and uploadUserIcon posts this same path, so each new photo overwrites
     * the previous one.
     */
    private String tempPath;
    private Uri imageUri;
    private ImageDownLoader mImageDownLoader;

    /**
     * The community being joined, read from the launching intent and forwarded to
     * JoinComQuestionAct after a successful update.
     */
    private String communityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reguinfo);
        mImageDownLoader = ImageDownLoader.getInstance(this);
        communityId = this.getIntent().getStringExtra("communityId");
        // initview must run before skipFrom, because skipFrom writes into the EditText fields that
        // initview looks up.
        initview();
        skipFrom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
        // Rerunning both here rereads CurrentUserInfo and the avatar each time the screen comes
        // back, for example from the screen the finish button opens; on first start they run
        // twice, once from onCreate and once here.
        initview();
        skipFrom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Looks up the views, labels the top bar and attaches this activity as click listener;
     * repeated calls only find and bind the same views again.
     */
    private void initview() {

        imgbt_camare = (ImageView) findViewById(R.id.uinfo_img_camera);
        imgbt_head = (ImageView) findViewById(R.id.uinfo_imgbt_head);
        et_nickname = (EditText) findViewById(R.id.uinfo_et_nickname);
        et_specialty = (EditText) findViewById(R.id.uinfo_et_specialty);
        et_sex = (EditText) findViewById(R.id.uinfo_et_sex);
        et_school = (EditText) findViewById(R.id.uinfo_et_university);
        et_realname = (EditText) findViewById(R.id.uinfo_et_realname);
        et_admTime = (EditText) findViewById(R.id.uinfo_et_admtime);
        select_sex = (RelativeLayout) findViewById(R.id.uinfo_layout_sex);
        select_university = (RelativeLayout) findViewById(R.id.uinfo_layout_university);
        bt_finish = (Button) findViewById(R.id.reguinfo_bt_finish);

        topbar_back_txt = (TextView) findViewById(R.id.topbar_back_txt);
        topbar_back_txt.setText("返回");
        topbar_back_txt.setOnClickListener(this);

        tv_topbar = (TextView) findViewById(R.id.topbar_title_txt);
        tv_topbar.setText("完善个人资料");
        tv_topbar.setVisibility(View.VISIBLE);
        tv_topbar.setTextColor(getResources().getColor(R.color.black));

        topbar_back_img = (ImageView) findViewById(R.id.topbar_back_img);
        topbar_back_img.setOnClickListener(this);

        topbar_next = (TextView) findViewById(R.id.topbar_next_txt);
        topbar_next.setVisibility(View.VISIBLE);
        topbar_next.setOnClickListener(this);
        topbar_next.setTextColor(getResources().getColor(R.color.black));

        findViewById(R.id.topbar_next_img).setVisibility(View.VISIBLE);
        findViewById(R.id.topbar_next_img).setOnClickListener(this);

        topbar_back_img.setOnClickListener(this);
        select_sex.setOnClickListener(this);
        select_university.setOnClickListener(this);
        et_admTime.setOnClickListener(this);
        bt_finish.setOnClickListener(this);

        // All edit boxes and both selector rows are disabled, so the form is display-only and its
        // content comes from skipFrom.
        et_nickname.setEnabled(false);
        et_specialty.setEnabled(false);
        et_realname.setEnabled(false);
        et_admTime.setEnabled(false);
        et_sex.setEnabled(false);
        et_school.setEnabled(false);
        select_sex.setEnabled(false);
        select_university.setEnabled(false);

        // The avatar is redrawn here, so every initview call reloads it.
        setUserIcon();
    }

    /*** 用户图像设定 ***/
    private void setUserIcon() {
        // The directory has to exist before temp.jpg inside it is handed to the camera or cropper
        // as an output target.
        filepath = Constants.CACHE_STORE_PATH;
        File file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 获取保存的地址

        ImageName = CurrentUserInfo.getUserInfo().getIconThum();
        // A non-empty icon name becomes a file name by running it through AppUtil.encrypt and
        // adding ".jpg"; an empty one is left as it is.
        if (!StringUtil.isStrEmpty(ImageName)) {
            ImageName = AppUtil.encrypt(ImageName) + ".jpg";
        }
        realpath = filepath + ImageName;
        tempPath = filepath + "temp.jpg";
        imageUri = Uri.fromFile(new File(tempPath));

        // When downloadImage hands back a bitmap, it is scaled to 128x128, rounded with corner
        // radius 10 and the camera badge is hidden; otherwise the placeholder drawable is shown
        // and the badge stays.
        Bitmap bm = mImageDownLoader.downloadImage(CurrentUserInfo
                .getUserInfo().getIconThum(),
                imgbt_head, false, true);
        if (bm != null) {
            imgbt_head
                    .setImageBitmap(PhotoTools
                            .toRoundCorner(
                                    PhotoTools.resizeBitmap(bm, 128, 128), 10));
            imgbt_camare.setVisibility(View.GONE);
        } else {
            imgbt_head.setImageResource(R.drawable.login_btn_image);
        }

    }

    /**
     * @Title: isNotEmpty
     * @Description: 判断数据是否为空
     * @return boolean 返回类型
     */
    private boolean isNotEmpty() {
        // Checks run in a fixed order and stop at the first failure with one toast, so an empty
        // nickname and an empty school report only the nickname; nickname and real name allow at
        // most 12 characters, so 12 passes and 13 fails.
        boolean isOk = false;
        // Rereading every box here makes the fields match the screen right before they are sent.
        nickname = et_nickname.getText().toString() + "";
        name = et_realname.getText().toString() + "";
        System.out.println("name length= " + name.length());
        university = et_school.getText().toString();
        specialty = et_specialty.getText().toString() + "";
        admTime = et_admTime.getText().toString();
        sex = et_sex.getText().toString();

        // 如果对应的数据为空，则弹出弹出提示
        if (StringUtil.isStrEmpty(nickname)) {
            Toast.makeText(getApplicationContext(), "请赐芳名", Toast.LENGTH_SHORT)
                    .show();
        } else if (nickname.length() > 12) {
            Toast.makeText(getApplicationContext(), "名字太长，人家都记不住啦",
                    Toast.LENGTH_SHORT).show();

        } else if (StringUtil.isStrEmpty(sex)) {

            Toast.makeText(getApplicationContext(),
                    "抱歉，我们暂时不支持女汉子。。。", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isStrEmpty(university)) {
            Toast.makeText(getApplicationContext(), "选一个学校先",
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isStrEmpty(specialty)) {
            Toast.makeText(getApplicationContext(), "留下专业，不丢人",
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isStrEmpty(name)) {
            Toast.makeText(getApplicationContext(),
                    "请大侠留下真实姓名，社团需要认识真实的你:-)", Toast.LENGTH_SHORT)
                    .show();
        } else if (name.length() > 12) {
            Toast.makeText(getApplicationContext(), "名字太长，人家都记不住啦",
                    Toast.LENGTH_SHORT).show();

        } else if (StringUtil.isStrEmpty(admTime)) {
            Toast.makeText(getApplicationContext(), "啥时候入学的啊？",
                    Toast.LENGTH_SHORT).show();

        } else {
            isOk = true;
        }

        return isOk;
    }

    /**
     * Runs after isNotEmpty succeeds; it refreshes specialty and reads the current user's token,
     * phone, password and the device id into fields, and the token is what updateUserProfile
     * receives.
     */
    private void getData() {
        specialty = et_specialty.getText().toString();
        token = CurrentUserInfo.getUserInfo().getToken();
        mobile = CurrentUserInfo.getUserInfo().getPhoneNum();
        pwd = CurrentUserInfo.getUserInfo().getPassword();
        deviceId = AppUtil.getInstance().getDeviceId();
    }

    private void skipFrom() {
        intent = getIntent();
        // The launching intent must carry a className extra, since equals is called on it
        // directly; only the two listed callers get the boxes filled, other callers leave them as
        // they are.
        if (intent.getStringExtra("className").equals("DetailActivity")
                || intent.getStringExtra("className").equals("CommunityHome")) {

            nickname = CurrentUserInfo.getUserInfo().getNickName();
            sex = CurrentUserInfo.getUserInfo().getSex();
            university = CurrentUserInfo.getUserInfo().getUniversity();
            admTime = CurrentUserInfo.getUserInfo().getAdmissionTime();
            specialty = CurrentUserInfo.getUserInfo().getSpecialty();
            name = CurrentUserInfo.getUserInfo().getUserName();

            et_nickname.setText(nickname);
            et_school.setText(university);
            et_specialty.setText(specialty);
            et_realname.setText(name);
            et_admTime.setText(admTime);

            // Server values FEMALE and MALE become 女 and 男 for display; any other value leaves
            // et_sex untouched, and an empty box then stops a submit at the sex check.
            if ("FEMALE".equals(sex)) {
                et_sex.setText("女");
            } else if ("MALE".equals(sex)) {
                et_sex.setText("男");
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Both back controls just finish; the top bar's next image and next text run the same
        // submit steps.
        switch (v.getId()) {
        case R.id.topbar_back_img:
            finish();
            break;
        case R.id.topbar_back_txt:
            finish();
            break;
        case R.id.topbar_next_img:
            if (isNotEmpty()) {
                // Shown before the request; bizSuccess, bizFailed or connectError closes it.
                pd = ViewerUtil.getProgressDialog(this, "正在提交……");
                pd.show();
                getData();

                // universityId is only set when the school picker returns. Until then it is null
                // here. As with the text button, the shown 男/女 is sent as FEMALE/MALE.
                if ("女".equals(sex)) {
                    sex = "FEMALE";
                } else if ("男".equals(sex)) {
                    sex = "MALE";
                }
                // This activity is passed as the receiver, so the reply comes back through its
                // bizSuccess, bizFailed or connectError methods.
                new BizUpdateUser(this, USER_UPDATE, null).updateUserProfile(
                        token, name, sex, universityId, admTime, specialty,
                        nickname);

            }
            break;
        case R.id.uinfo_imgbt_head:
            selectLocalImage();
            break;
        case R.id.uinfo_et_admtime:
            // A managed dialog: onCreateDialog builds it for this id the first time, and later
            // calls show the same instance again.
            showDialog(R.id.uinfo_et_admtime);
            break;
        case R.id.uinfo_layout_sex:
            showSelectSex();
            break;
        case R.id.uinfo_layout_university:
            // The picker gets from=uinfo and the current school name under "university"; its
            // answer arrives in onActivityResult with the school name and id.
            intent = new Intent(this, SelectSchoolActivity.class);
            intent.putExtra("from", "uinfo");
            intent.putExtra("university", et_school.getText().toString());
            startActivityForResult(intent, REGUINFO);
            break;
        case R.id.reguinfo_bt_finish:
            // Opens RegUInfoActivity and tags the request with this class name under className.
            intent = new Intent(this, RegUInfoActivity.class);
            intent.putExtra("className", "JoinComUInfoAct");
            startActivity(intent);
            break;

        case R.id.topbar_next_txt:
            if (isNotEmpty()) {
                pd = ViewerUtil.getProgressDialog(this, "正在提交……");
                pd.show();
                getData();

                if ("女".equals(sex)) {
                    sex = "FEMALE";
                } else if ("男".equals(sex)) {
                    sex = "MALE";
                }

                new BizUpdateUser(this, USER_UPDATE, null).updateUserProfile(
                        token, name, sex, universityId, admTime, specialty,
                        nickname);

            }
            break;

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking either button sets sex from the button label, writes 男 or 女 into et_sex and
        // closes the dialog; isNotEmpty later rereads et_sex, so the box text is what a submit
        // uses.
        switch (buttonView.getId()) {
        case R.id.dialog_sex_boy:
            rb_boy.setChecked(isChecked);
            sex = (String) rb_boy.getText();
            et_sex.setText("男");
            dialog.dismiss();
            System.out.println("sex:------" + sex);
            break;
        case R.id.dialog_sex_gril:
            rb_gril.setChecked(isChecked);
            sex = (String) rb_gril.getText();
            dialog.dismiss();
            et_sex.setText("女");
            System.out.println("sex:------" + sex);
            break;
        }
    }

    /**
     * @Title: showSelectSex
     * @Description: 显示性别选择
     * @return void 返回类型
     */
    private void showSelectSex() {
        // Each call builds a new dialog and points rb_boy, rb_gril and dialog at its views, so
        // onCheckedChanged always acts on the latest one.
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_select_sex, null);
        rb_boy = (RadioButton) view.findViewById(R.id.dialog_sex_boy);
        rb_gril = (RadioButton) view.findViewById(R.id.dialog_sex_gril);
        rb_boy.setOnCheckedChangeListener(this);
        rb_gril.setOnCheckedChangeListener(this);
        dialog = builer.create();
        dialog.setView(view);
        dialog.show();

    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // monthOfYear is zero-based, so 1 is added; parts are not zero-padded, so month index
            // 0 and day 7 give "-1-7" rather than "-01-07".
            admTime = new StringBuilder().append(year).append("-")
                    .append(monthOfYear + 1).append("-").append(dayOfMonth)
                    .toString();
            et_admTime.setText(admTime);
            System.out.println("入学——---" + admTime);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case R.id.uinfo_et_admtime:
            // The starting month argument is zero-based, the same as in the callback above.
            dialog = new DatePickerDialog(this, onDateSetListener, 2013, 10, 25);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    // 以下为回调函数
    @Override
    public void bizStarted(int bizID) {

    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        // Every reply is cast to BizUpdateUserModel; an empty error code means success, after
        // which the user is stored through DBManager, JoinComQuestionAct opens with the same
        // communityId and this screen finishes, while a non-empty code only closes the progress
        // dialog.
        BizUpdateUserModel updateUserModel = (BizUpdateUserModel) model;
        pd.dismiss();
        // 返回正常状态
        if (StringUtil.isStrEmpty(updateUserModel.getErrorCode())) {
            // 存本地
            DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());

            System.out.println("更改昵称= "
                    + CurrentUserInfo.getUserInfo().getNickName());

            Intent it = new Intent(JoinComUInfoAct.this,
                    JoinComQuestionAct.class);
            it.putExtra("communityId", communityId);
            startActivity(it);
            finish();
        }
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel erorr) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // Status code and message are joined with no separator, so code 400 with message "x" shows
        // "400x".
        ViewerUtil.showTipDialog(this, erorr.getStatusCode() + erorr.getMsg(),
                true);
    }

    @Override
    public void connectError(int bizID, ConnError erorr) {
        // Any connection error gives the same fixed message, whatever the bizID.
        pd.dismiss();
        ViewerUtil.showTipDialog(this, "网络连接错误！", false);
    }

    /********* 用户图像修改 *********/

    // 对处理返回的intent进行判定

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("requestCode=", requestCode + "");
        ContentResolver resolver = getContentResolver();

        // The school picker answers with result code 1 (SCHOOLRESULT) and the extras "school" and
        // "schoolId".
        if (resultCode == SCHOOLRESULT) {
            university = data.getStringExtra("school");
            universityId = data.getStringExtra("schoolId");
            et_school.setText(university);
        }
        // Photo chain: a gallery or camera result is sent to the cropper, whose output in imageUri
        // is then decoded, shown and uploaded.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == REQUEST_PHOTO) {

                // The gallery returns the Uri of the chosen picture, and the cropper reads from it
                // directly.
                Uri uri = data.getData();// 这里是相册返回的数据
                startPhotoZoom(uri);
            }

            if (requestCode == REQUEST_CAMERA) {

                // The camera wrote its full image into imageUri through EXTRA_OUTPUT, so the crop
                // reads and writes the same temp file.
                startPhotoZoom(imageUri);
            }

            if (requestCode == CROP_RESOULT) {

                if (imageUri != null) {
                    // The crop result is read from the file, not from the intent, scaled to
                    // 400x400 and rounded with radius 10 for display before the upload starts.
                    Bitmap photo = decodeUriAsBitmap(imageUri);// 解析返回的图像

                    imgbt_head
                            .setImageBitmap(PhotoTools.toRoundCorner(PhotoTools
                                    .resizeBitmap(photo, 400, 400), 10));
                    uploadUserIcon();
                }
            }
        }
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        return PhotoTools.decodeUriAsBitmap(this, uri, false);
    }

    protected void selectLocalImage() {// Dialog
        // Index 0 is the gallery, 1 the camera, 2 cancel; cancel has no branch and only closes the
        // list, since a setItems dialog closes on any choice.
        final CharSequence[] items = { "手机相册", "手机拍照", "取消" };
        AlertDialog dlg = new AlertDialog.Builder(JoinComUInfoAct.this)
                .setTitle("从手机选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // 调用系统的拍照功能
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) { // 判断有没有SD卡
                            // Both photo options run only when external storage is mounted;
                            // without it any choice, cancel included, shows the no-card toast.
                            if (item == 1) {// 点击第二项，拍照
                                Intent intent = new Intent(
                                        "android.media.action.IMAGE_CAPTURE");
                                // The camera writes the full-size photo into temp.jpg instead of
                                // returning a thumbnail in the result.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        imageUri);
                                startActivityForResult(intent, REQUEST_CAMERA);
                            } else if (item == 0) {// 点击第一项，从本地获取“
                                Intent intent = new Intent(
                                        Intent.ACTION_GET_CONTENT, null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(intent, REQUEST_PHOTO);

                            }
                        } else {
                            Toast.makeText(JoinComUInfoAct.this, "手机没有存储卡！", Toast.LENGTH_LONG)
                                    .show();
                        }

                    }
                }).create();
        dlg.show();
    }

    // 调用剪裁功能
    public void startPhotoZoom(Uri uri) {
        Log.e("startPhotoZoom", "input-uri:" + uri + ",imageUri=" + imageUri);
        // Asks the cropper for a square 1:1 crop of 800x800, saved as JPEG into imageUri; with
        // return-data false the image comes back as that file, which is why onActivityResult
        // decodes imageUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CROP_RESOULT);
    }

    // 保存到本地
    public void saveBitmap2File(Bitmap bitmap) throws IOException {
        File file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(realpath);
        if (!f.exists()) {
            f.createNewFile();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            fOut.flush();
            fOut.close();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void uploadUserIcon() {
        // Reuses the shared pd field; uploadHandler cancels it when the post reports back.
        pd = ViewerUtil.getProgressDialog(this, "我们正在研究你的头像");
        pd.show();
        // The network post runs on a worker thread, and its outcome comes back as a message to
        // uploadHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The parameter map is empty; the token and the file at tempPath, which holds
                    // the latest crop, make up the upload.
                    Map<String, String> params = new HashMap<String, String>(1);
                    ConnectUtil.post(null, CurrentUserInfo.getUserInfo()
                            .getToken(), params, tempPath, uploadHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    // 上传头像提示函数
    private Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The Handler is created with the activity on the main thread, so this runs there and
            // may touch views; the progress dialog closes for every message, and then msg.what
            // picks the toast, while other codes show nothing.
            pd.cancel();
            switch (msg.what) {

            case UPLOAD_IMG_OK:
                Toast.makeText(JoinComUInfoAct.this, "确认你的头像在微笑噢", Toast.LENGTH_LONG).show();
                LDebug.o(JoinComUInfoAct.this, "上传成功");
                break;

            case UPLOAD_IMG_FAIL:
                Toast.makeText(JoinComUInfoAct.this, "上传失败！", Toast.LENGTH_LONG).show();
                LDebug.o(JoinComUInfoAct.this, "上传失败");
                break;

            default:
                break;
            }
        }
    };
    private TextView tv_sex;

    private void showWelcome() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.getWindow().setContentView(R.layout.dialog_join_lead);

        dialog.getWindow()
                .findViewById(R.id.dialog_join_lead_bt_know_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // 记录之后不再点击
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("jc." + communityId, communityId + "."
                                + 1);
                        editor.commit();
                    }
                });

        sp = getSharedPreferences("setup", MODE_PRIVATE);
        String isClick = sp.getString("jc." + communityId, "");

        int click = 0;
        if (!StringUtil.isStrEmpty(isClick)) {
            String str[] = isClick.split("\\.");
            if (str.length > 0) {
                click = Integer.parseInt(str[1]);
            }
        }

        if (click == 0) {
            dialog.show();
        } else {
            dialog.cancel();
        }

    }
}
