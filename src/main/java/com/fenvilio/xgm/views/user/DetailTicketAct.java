/*
 * Shows one ticket passed in the launching intent. onCreate reads the ticket and an origin tag,
 * fills the views and attaches a pulsing logo animation, and onResume draws the ticket code as a
 * QR bitmap sized to the screen. Tapping the top area slides a bar in or out. The bar's share
 * action swaps in a fixed QR image, captures the screen and saves it on a worker thread before
 * opening a viewer; its quit action sends a delete request once a dialog confirms it. The request
 * result comes back through bizSuccess and is posted to a Handler for display.
 */
package com.fenvilio.xgm.views.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.common.TicketStatus;
import com.fenvilio.xgm.models.biz.BizTicketModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.net.biz.BizClaimTicket;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.ScreenShot;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.TimeUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageLoader;
import com.fenvilio.xgm.utils.qrcode.encode.QRCodeEncoder;
import com.fenvilio.xgm.views.picshow.PicSingleShowAct;
import com.fenvilio.xgm.views.picshow.RoundImageView;
import com.fenvilio.xgm.views.v2.TicketRoomAct2;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This activity is itself the receiver for network results, view clicks and confirm-dialog
 * buttons.
 */
public class DetailTicketAct extends Activity implements BizResultReceiver,
        View.OnClickListener ,DialogButtonListener{

    private TicketModel ticket;
    private ImageView imgback,img_logo;
    private TextView tv_share,tv_quit,tv_title,tv_place,tv_start,tv_number;
    private RoundImageView img_ad1,img_ad2;
    private ImageView img_adbig,img_status,img_qr,img_qr_bg;
    private ImageLoader imageLoader;
    private ProgressDialog pDialog;
    private ProgressDialog pd;
    /**
     * Set on the UI thread by pickPic before the worker thread starts, and read by that thread; a
     * capture that throws leaves it unchanged.
     */
    public  Bitmap screenBitmap;
    private RelativeLayout topLayout,topBarLayout;
    private Animation mShowAction,mHiddenAction,anima_scale;
    private Handler handler;
    /**
     * Serves both as the request ID given to BizClaimTicket and as the Handler message code, so
     * bizSuccess and handleMessage match on the same value.
     */
    private static final int DELETE_TICKET=1;
    private QRCodeEncoder qrCodeEncoder;
    /**
     * Origin tag from the intent; only the value "DetailAct" makes back navigation open
     * TicketRoomAct2.
     */
    private String from;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on Honeycomb and later, where setSystemUiVisibility exists, to hide the
        // navigation bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        setContentView(R.layout.activity_detail_ticket);
        // The ticket extra must be present, because initview and onResume read it without a null
        // check.
        ticket = (TicketModel) getIntent().getSerializableExtra("ticket");
        from=getIntent().getStringExtra("from");
        imageLoader = ImageLoader.getInstance(this);
        // initview must run before initAnim, since initAnim attaches the scale animation to
        // img_logo, which initview looks up.
        initview();
        initAnim();
        initHandler();
    }

    private void initAnim() {
        // Slides the bar from one full own height above its place down into place (Y from -1.0 to
        // 0.0) over 500 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF,0.0f);
        mShowAction.setDuration(500);

        // Reverse of mShowAction: moves the bar from its place up by its own height.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,-1.0f);
        mHiddenAction.setDuration(500);

        // Pulses the logo between 80% and 120% size around its centre, one second each way,
        // reversing without end until the share action cancels it.
        anima_scale = new ScaleAnimation(0.8f, 1.2f, 0.8f,1.2f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anima_scale.setDuration(1000);
        anima_scale.setRepeatCount(Animation.INFINITE);
        anima_scale.setRepeatMode(Animation.REVERSE);

        img_logo.setAnimation(anima_scale);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);

        // Restarts the pulse each time the activity comes back to the foreground.
        anima_scale.startNow();

        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        Point displaySize = new Point();
        // If getSize throws, the older getWidth and getHeight fill the point instead.
        try {
            display.getSize(displaySize);
        } catch (Exception ignore) {
            displaySize.x = display.getWidth();
            displaySize.y = display.getHeight();
        }

        int width = displaySize.x;
        int height = displaySize.y;
        int smallerDimension = width < height ? width : height;
        // The QR side is 7/8 of the shorter screen edge: for 1080x1920 it is 1080*7/8 = 945
        // pixels, with integer division truncating.
        smallerDimension = smallerDimension * 7 / 8;
        //生成票券二维码
        Intent intent = getIntent();
        // The activity's own intent carries the encode options for QRCodeEncoder, so its action
        // and extras are overwritten here; the ticket and from extras were already read in
        // onCreate.
        if (intent != null) {
            try {
                intent.setAction("com.google.zxing.client.android.ENCODE");
                intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
                intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.name());
                intent.putExtra("ENCODE_DATA", ticket.getCode());

                // The encoder is rebuilt on every resume from the current display size.
                qrCodeEncoder = new QRCodeEncoder(this, intent, smallerDimension, false);

                Bitmap bitMap = qrCodeEncoder.encodeAsBitmap();
                // A null bitmap means the encoding produced nothing, so the encoder is dropped and
                // img_qr keeps what it showed before.
                if (bitMap == null) {
                    LDebug.o(this,"Could not encode barcode");
                    qrCodeEncoder = null;
                } else {
                    img_qr.setImageBitmap(bitMap);
                }
            }catch (WriterException e){
                // An encode failure is only printed, and the QR view is left unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Binds the views, wires the click listeners and fills text and images from the ticket. The
     * top bar starts hidden, so the first tap on topLayout shows it.
     */
    private void initview() {
        imgback = (ImageView) findViewById(R.id.ticket_img_back);
        imgback.setOnClickListener(this);
        tv_share= (TextView) findViewById(R.id.ticket_tv_share);
        tv_share.setOnClickListener(this);
        tv_quit= (TextView) findViewById(R.id.ticket_tv_quit);
        tv_quit.setOnClickListener(this);
        img_ad1= (RoundImageView) findViewById(R.id.ticket_img_ad1);
        img_ad2= (RoundImageView) findViewById(R.id.ticket_img_ad2);
        tv_title= (TextView) findViewById(R.id.ticket_tv_title);
        tv_place= (TextView) findViewById(R.id.ticket_tv_location_place);
        tv_start= (TextView) findViewById(R.id.ticket_tv_starttime);
        tv_number= (TextView) findViewById(R.id.ticket_tv_number);
        img_status= (ImageView) findViewById(R.id.ticket_img_status);
        img_adbig= (ImageView) findViewById(R.id.ticket_img_adbg);
        img_qr= (ImageView) findViewById(R.id.ticket_img_qrcode);
        topLayout= (RelativeLayout) findViewById(R.id.ticket_layout_top);
        topLayout.setOnClickListener(this);
        topBarLayout= (RelativeLayout) findViewById(R.id.ticket_layout_top_bar);
        topBarLayout.setVisibility(View.GONE);
        img_qr_bg= (ImageView) findViewById(R.id.ticket_img_qrcode_bg);
        img_logo = (ImageView) findViewById(R.id.ticket_img_about);
        tv_title.setText(ticket.getActivity_subject());
        tv_start.setText(getStartTime(ticket.getStart_time(),true));
        tv_place.setText(ticket.getLocation());
        tv_number.setText("No."+ticket.getNumber());

        imageLoader.addTask(ticket.getLogo(),img_ad2);
        String cLogo=ticket.getCommunity_logo();
        // Falls back to the bundled logo drawable when the ticket has no community logo.
        if (StringUtil.isStrEmpty(cLogo)){
            img_ad1.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        }else {
            imageLoader.addTask(cLogo,img_ad1);
        }
        imageLoader.addTask(ticket.getCover(),img_adbig);
        // A NEW ticket shows no stamp, and USED and EXPIRED show their own stamp images; any other
        // status leaves img_status as the layout declared it.
        if (TicketStatus.NEW.getStatus().equals(ticket.getStatus())){
            img_status.setVisibility(View.GONE);
        }else if (TicketStatus.USED.getStatus().equals(ticket.getStatus())){
            img_status.setVisibility(View.VISIBLE);
            img_status.setBackgroundResource(R.drawable.ticket_icon_section);
        }else if (TicketStatus.EXPIRED.getStatus().equals(ticket.getStatus())){
            img_status.setVisibility(View.VISIBLE);
            img_status.setBackgroundResource(R.drawable.ticket_icon_closed);
        }
    }
    /**
     * Sends the delete request with this activity as receiver; the result arrives in bizSuccess
     * under DELETE_TICKET.
     */
    private void deleteTicket(){
        new BizClaimTicket(this,DELETE_TICKET,null).deleteTicket(ticket.getId(),CurrentUserInfo.getUserInfo().getToken());
    }
    private void initHandler(){
        // The Handler is created on the UI thread during onCreate, so handleMessage runs there and
        // may show dialogs and toasts.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case DELETE_TICKET:
                        BizTicketModel btm= (BizTicketModel) msg.obj;
                        // A non-empty error code shows the server's message in a tip dialog;
                        // otherwise a success toast appears. The screen stays open in both cases.
                        if (!StringUtil.isStrEmpty(btm.getErrorCode())){
                            ViewerUtil.showTipDialog(DetailTicketAct.this, btm.getMsg(), false);
                        } else {

                            Toast.makeText(DetailTicketAct.this,"退票成功",Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        };
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.ticket_layout_top:
                // Toggles the bar by its current visibility and plays the matching slide
                // animation.
                if (topBarLayout.getVisibility()==View.GONE){
                    topBarLayout.startAnimation(mShowAction);
                    topBarLayout.setVisibility(View.VISIBLE);
                }else {
                    topBarLayout.startAnimation(mHiddenAction);
                    topBarLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.ticket_img_back:
                // Back reopens the room for this ticket only when the screen was opened from the
                // detail screen; the activity finishes in every case.
                if ("DetailAct".equals(from)){
                    intent=new Intent(this, TicketRoomAct2.class);
                    intent.putExtra("tId",ticket.getId());
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.ticket_tv_share:
                // The pulse is stopped, the bar hidden and the ticket QR replaced by a fixed image
                // before the capture, so the saved screenshot shows that image instead of the
                // ticket code.
                anima_scale.cancel();
                topBarLayout.setVisibility(View.GONE);
                img_qr.setImageDrawable(getResources().getDrawable(R.drawable.iweixiaoqrcode));
                pickPic();
                break;
            case R.id.ticket_tv_quit:
                // Asks for confirmation; the OK button leads to btnOkClicked, which deletes the
                // ticket.
                ViewerUtil.showDialog(this,"确定要退票吗？",this,v.getId());
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent;
        // Same back behaviour as the back image in onClick.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            if ("DetailAct".equals(from)){
                intent=new Intent(this, TicketRoomAct2.class);
                intent.putExtra("tId",ticket.getId());
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void bizStarted(int bizID) {

    }

    @Override
    public void bizSuccess(int bizID, BizModel model) {
        switch (bizID){
            case DELETE_TICKET:
                BizTicketModel btmodel=(BizTicketModel)model;
                // Forwards the result to the Handler so the UI work happens in handleMessage.
                handler.obtainMessage(DELETE_TICKET,btmodel).sendToTarget();
                break;
        }
    }

    @Override
    public void bizFailed(int bizID, BizHSCErrorModel error) {

    }

    @Override
    public void connectError(int bizID, ConnError error) {

    }
    /**
     * Parses start_time as a long, converts it with TimeUtil.getDate, then reads the year, month
     * and day from a Calendar. With isMinutes true the result is year-M-D HH:mm with no zero
     * padding, so month 3, day 7 gives "-3-7". Otherwise the year, month and day carry Chinese
     * markers and are followed by the weekday from AppUtil. Empty input returns null, and
     * non-numeric input throws NumberFormatException.
     */
    private String getStartTime(String start_time,boolean isMinutes) {
        if (StringUtil.isStrEmpty(start_time)) {
            return null;
        }

        Date date = TimeUtil.getDate(Long.valueOf(Long.parseLong(start_time)));
        Calendar cld = Calendar.getInstance();
        cld.setTime(date);
        int year = cld.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1.
        int month = cld.get(Calendar.MONTH) + 1;
        int day = cld.get(Calendar.DAY_OF_MONTH);

        String weeks = AppUtil.getInstance().getWeekDay("周", year, month, day);
        String time = TimeUtil.formatDateToStr(date, "HH:mm", Locale.US);

        if (isMinutes) {
            return String.valueOf(year) + "-" + month + "-" + day + " " + time;
        }else {
            return String.valueOf(year) + "年" + month + "月" + day + "日 " +  weeks;
        }
    }
    /**
     * Shows a progress dialog and captures the screen on the UI thread. A worker thread then
     * writes the capture as a timestamped PNG under the cache screenShot folder and opens
     * PicSingleShowAct with that file path.
     */
    private void pickPic() {
        pDialog= ViewerUtil.getProgressDialog(this,"正在生成长图...");
        pDialog.show();
        try{
            // Any capture exception is swallowed, so screenBitmap stays as it was and is null if
            // never set.
            screenBitmap = ScreenShot.takeScreenShot(this);
        }catch (Exception e){
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try{
                    Thread.sleep(100);
                }catch(InterruptedException e1){
                    e1.printStackTrace();
                }

                File file = new File(Constants.CACHE_STORE_PATH+"screenShot/");
                // Creates the whole folder tree when it is missing.
                if (!file.exists()){
                    file.mkdirs();
                }
                // The millisecond timestamp keeps file names distinct across calls.
                String str=Constants.CACHE_STORE_PATH+"screenShot/"+System.currentTimeMillis()+".png";
                File f = new File(str);
                if(!f.exists()){
                    try{
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The toasts are shown on the UI thread, so this worker thread ends after the dismiss.
                if(screenBitmap!=null){
                    ScreenShot.savePic(screenBitmap, f);

                    System.out.println("screenBitmap!=null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DetailTicketAct.this, "截图成功", Toast.LENGTH_SHORT).show();
                        }
                    });

                    Intent intent=new Intent(DetailTicketAct.this, PicSingleShowAct.class);
                    // PicSingleShowAct reads the saved file's path from the "filePath" extra.
                    intent.putExtra("filePath",str);
                    startActivity(intent);
                }else{
                    System.out.println("screenBitmap==null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DetailTicketAct.this, "截图失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                pDialog.dismiss();
            }
        }).start();
    }

    @Override
    public void btnOkClicked(Dialog dialog,Integer tag) {
        deleteTicket();
    }

    @Override
    public void btnCancelClicked(Dialog dialog,Integer tag) {

    }
}
