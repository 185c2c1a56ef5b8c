/*
 * Runs a community's sign-up questionnaire one question per screen, submits the answers and keeps
 * progress in a local database so an unfinished form can be resumed. onCreate requests the
 * questions, and bizSuccess builds one JoinComQuestionCellView per question, restoring saved
 * answers and the saved step when the stored form's md5 id matches the server's. goNext and
 * goPrevious move currentQuestionIndex. Before moving on, getResultData checks the current answer,
 * writes it into questionArray and saves the form. On the last question the whole array is sent,
 * and a successful send deletes the saved form. Image answers go from camera or gallery through
 * PicSelectAct, are previewed, encoded on a worker thread and uploaded through the handler.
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
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.biz.BizQuestionListModel;
import com.fenvilio.xgm.models.biz.BizSendAnswerResultModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.QuestionModel;
import com.fenvilio.xgm.net.biz.BizQuestions;
import com.fenvilio.xgm.net.biz.BizSendAnswer;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;
import com.fenvilio.xgm.views.picshow.PicSelectAct;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.bravovex.biz.http.FormFile;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinComQuestionAct extends Activity implements View.OnClickListener,BizResultReceiver {

	/**
	 * Request ids passed to the Biz classes and used by bizSuccess to tell responses apart.
	 * UPLOAD_ANSWER_IMG is also the handler message that starts an upload.
	 */
	public static final int GETQUESTION=10000;
	public static final int SEND_ANSWER=10001;
	public static final int UPLOAD_ANSWER_IMG =10002;

	private TextView tv_topbar, topbar_back_txt,topbar_next;
	private ImageView topbar_back,topbar_next_img;
	/**
	 * Rebuilt in initHandle on the main thread, so the image-encoding thread can post here and the
	 * upload starts on the UI thread.
	 */
	private static Handler handler;
	private LinearLayout questionContainer;

	private int imgWidth,imgHeight;
	private RelativeLayout.LayoutParams imgParams;

	/**
	 * Filled in the same order as questionList, so index i in both lists is the same question and
	 * matches currentQuestionIndex.
	 */
	private ArrayList<JoinComQuestionCellView> questionViewList=new ArrayList<JoinComQuestionCellView>();
	private ArrayList<QuestionModel> questionList;
	private BizQuestionListModel questionListModel;
	private int  currentQuestionIndex=0,questionNum=0;
	private JSONObject finalJsonObject=new JSONObject();
	/**
	 * Answers as JSON, each stored at the position given by its question's id; its string form is
	 * saved with the form and sent on submit.
	 */
	private JSONArray questionArray=new JSONArray();
	private HashMap<Integer,Object> hashMap=new HashMap<Integer,Object>();
	private ProgressDialog pd;
	ResultData resultData=null;
	private String communityId;
	/**
	 * lastStep is the step parsed from the stored form. fromDB is 1 when the form was restored
	 * from the database and 0 when it came fresh from the network; getResultData uses both to
	 * decide whether to update the step.
	 */
	private int lastStep=0;
	private int fromDB=0;

    private ArrayList<FormFile> files;
    private String ImageName, tempPath;
	/* 请求识别码 */
	public static final int REQUEST_CAMERA = 4;
	public static final int REQUEST_PHOTO = 5;
	public static final int SELECT_RESOULT = 6;
    private String filepath;

	public static final String IMAGE_UNSPECIFIED = "image/*";
	private Uri cameraUri,resultUri;
	/**
	 * Set by getResultData: 1 when the current question had at least one answer, 0 otherwise. It
	 * gates both advancing and submitting.
	 */
	private int resultFlag=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_question);
		files = new ArrayList<FormFile>();
		mImageDownLoader = ImageDownLoader.getInstance(this);
		communityId=getIntent().getStringExtra("communityId");
        initview();
		initHandle();
	    // The dialog stays up until bizSuccess, bizFailed or connectError dismisses it.
	    pd= ViewerUtil.getProgressDialog(this,"Loading..." );
		pd.show();
	    // The reply comes back in bizSuccess under GETQUESTION.
	    BizQuestions bizQuestions=new BizQuestions(this, GETQUESTION,null);
		bizQuestions.getQuestion(CurrentUserInfo.getUserInfo().getToken(),communityId);
    }
	private void initHandle(){
		// Only UPLOAD_ANSWER_IMG is handled: it shows a progress dialog and uploads whatever the
		// worker thread put into files. The result arrives in bizSuccess.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case UPLOAD_ANSWER_IMG:{
						pd=ViewerUtil.getProgressDialog(JoinComQuestionAct.this,"upLoading...");
						pd.show();
						BizSendAnswer bizSendAnswer=new BizSendAnswer(JoinComQuestionAct.this, UPLOAD_ANSWER_IMG,null);
						bizSendAnswer.sendAnswerImg(CurrentUserInfo.getUserInfo().getToken(), communityId, files);
					}break;
					default:
						break;
				}
			}
		};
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
	private void initview(){
		tv_topbar=(TextView)findViewById(R.id.topbar_title_txt);
		tv_topbar.setText("报名问答");
		tv_topbar.setVisibility(View.VISIBLE);
		topbar_back=(ImageView)findViewById(R.id.topbar_back_img);
		topbar_back.setOnClickListener(this);
		topbar_back_txt=(TextView)findViewById(R.id.topbar_back_txt);
		topbar_back_txt.setOnClickListener(this);
		topbar_next=(TextView)findViewById(R.id.topbar_next_txt);
		topbar_next.setVisibility(View.VISIBLE);
		topbar_next.setOnClickListener(this);
		topbar_next_img=(ImageView)findViewById(R.id.topbar_next_img);
		topbar_next_img.setVisibility(View.VISIBLE);
		topbar_next_img.setOnClickListener(this);
		tv_topbar.setTextColor(getResources().getColor(R.color.black));
		topbar_next.setTextColor(getResources().getColor(R.color.black));
		questionContainer=(LinearLayout)findViewById(R.id.question_layout);
		setCameraUri();
		setImgParams();
	}
	/**
	 * Builds the square preview size applied to an uploaded image in onActivityResult: 400dp
	 * converted to pixels for both sides, with 5px margins.
	 */
	private void setImgParams(){
		imgParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imgWidth= AppUtil.getInstance().dip2px(400);
		imgParams.width = imgWidth;
		imgParams.height =imgWidth;
		imgParams.leftMargin =5;
		imgParams.rightMargin = 5;
		imgParams.bottomMargin = 5;
		imgParams.topMargin = 5;
	}
	/**
	 * Steps forward one question. Past the end, the index is clamped back to the last question and
	 * the view is left as it is. With 3 questions at index 2, the index becomes 3 and is then
	 * reset to 2.
	 */
	private void movToNextQuestion(){	
		currentQuestionIndex++;		
		if(currentQuestionIndex<questionNum){
			questionContainer.removeAllViews();
			questionContainer.addView(questionViewList.get(currentQuestionIndex).getView());
		}else{
			currentQuestionIndex=questionNum-1;
		}
	}
	/**
	 * Shows the question at index. Any index out of range, such as -1 when stepping back from the
	 * first question, finishes the activity instead. The index is stored either way.
	 */
	private void movToNextQuestion(int index){
		if(index!=-1&&index<questionNum){
			questionContainer.removeAllViews();
			questionContainer.addView(questionViewList.get(index).getView());
			System.out.println("index="+index);
		}else
			finish();
		System.out.println("index="+index);
		currentQuestionIndex=index;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.topbar_back_img:{
				goPrevious();
			}break;
			case R.id.topbar_back_txt:{
				goPrevious();
			}break;
				case R.id.topbar_next_img:{
					goNext();
				}break;
			case R.id.topbar_next_txt:{
				goNext();
			}break;
			default:break;
		}
	}
	private void goPrevious(){
		LDebug.o(this,"onclick-go-previous.currentQuestionIndex="+currentQuestionIndex);
		// The index is -1 only after movToNextQuestion(-1) has already called finish.
		if(currentQuestionIndex==-1){
			finish();
		}else{
			movToNextQuestion(currentQuestionIndex-1);
		}
	}
	private void goNext() {
		LDebug.o(this,"onclick-go-next.currentQuestionIndex="+currentQuestionIndex);
		// Both branches check the current answer first. Only on the last question is the whole
		// questionArray submitted; otherwise the next question is shown.
		if(currentQuestionIndex==questionNum-1){
			getResultData();
			if(resultFlag==1){
				pd=ViewerUtil.getProgressDialog(this, "正在提交...");
				pd.show();
				BizSendAnswer bizSendAnswer=new BizSendAnswer(this, SEND_ANSWER,null);
				bizSendAnswer.sendAnswer(CurrentUserInfo.getUserInfo().getToken(), communityId, questionArray);
			}
		}else{
			getResultData();
			if(resultFlag==1){
				movToNextQuestion();
			}
	}

	}
	private void getResultData(){
		// Reads the current cell's answers. A non-empty answer replaces the model's answer list,
		// is serialized into questionArray at the question's id, updates the stored answer string
		// and step, and the whole form is saved to the database.
		resultData=questionViewList.get(currentQuestionIndex).getResult();
		QuestionModel questionModel=questionList.get(currentQuestionIndex);
			if(resultData.getAnswerList().size()>0){
				resultFlag=1;
				questionModel.getAnswers().clear();
				for(int i=0;i<resultData.getAnswerList().size();i++){
					questionModel.getAnswers().add(resultData.getAnswerList().get(i));
				}
				try {
					questionArray.put(questionModel.getId(),questionModel.outPutJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
					questionListModel.setAnswer(questionArray.toString());
				// For a restored form the saved step only changes once the index reaches lastStep.
				// With lastStep 3, answering index 4 saves "5", while going back and re-answering
				// index 1 leaves the step alone.
				if(fromDB==1){
					if(currentQuestionIndex>=lastStep)
						questionListModel.setStep(String.valueOf(currentQuestionIndex+1));
				}else if(fromDB==0){
					questionListModel.setStep(String.valueOf(currentQuestionIndex+1));
				}



			LDebug.o(this,"onclick-questionListModel.step="+questionListModel.getStep());
			LDebug.o(this,"onclick-questionListModel.最新需要存储的答案数据getAnswer()="+questionListModel.getAnswer());
			if(questionModel.getAnswers().size()>0){
				for(int i=0;i<questionModel.getAnswers().size();i++){
					LDebug.o(this,"onclick-questionList.当前问题的答案.answer="+questionModel.getAnswers().get(i));
				}
			}
			// Saves after every answered question, so leaving the screen keeps progress up to
			// here.
			DBManager.getInstance().addCommunityRegForm(questionListModel);


			}else{
				// An empty answer blocks moving on and shows a hint chosen by question type. For
				// any other type the message stays null.
				resultFlag=0;
				String msg = null;
				if("SINGLE_CHOICE".equals(questionModel.getType())){
					msg="选择恐惧症？^_^";
				}else if("TEXT".equals(questionModel.getType())){
					msg="简答题不能为空，谢谢";
				}else if("IMAGES".equals(questionModel.getType())){
					msg="这么一丢丢流量，奔放一点来一张吧~";
				}else if ("MULTI_CHOICE".equals(questionModel.getType())){
					msg="选择恐惧症？^_^";
				}
				ViewerUtil.showTipDialog(JoinComQuestionAct.this, msg, false);
			}
	}

	@Override
	public void bizStarted(int bizID) {

	}
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		if(pd!=null&& pd.isShowing())
			pd.dismiss();
		switch (bizID) {
			case GETQUESTION:{
				BizQuestionListModel questionListModelnet=(BizQuestionListModel) model;
				// Only an empty error code with at least one question builds the screen; otherwise
				// nothing is shown.
				if(StringUtil.isStrEmpty(questionListModelnet.getErrorCode())){
					if(questionListModelnet.getQuestionList().size()>0){
						LDebug.o(this,"net-md5="+questionListModelnet.getMd5Id());
						BizQuestionListModel questionListModeldb=null;
						try {
							// Looks up a saved form by the server form's md5 id.
							questionListModeldb=DBManager.getInstance().loadCommunityRegForm(questionListModelnet.getMd5Id());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LDebug.o(this,"d-b-md5="+questionListModeldb.getMd5Id());
						// A matching md5 means the questions are unchanged, so the saved copy and
						// its answers and step are used. Otherwise the network form is used and
						// saved as the new local copy.
						if(!StringUtil.isStrEmpty(questionListModeldb.getMd5Id())
								&&questionListModeldb.getMd5Id().equals(questionListModelnet.getMd5Id())){
							questionListModel=questionListModeldb;
							fromDB=1;
							LDebug.o(this,"from-db.size="+questionListModeldb.getQuestionList().size());
						}else{
							fromDB=0;
							LDebug.o(this,"from-net.size="+questionListModelnet.getQuestionList().size());
							questionListModel=questionListModelnet;
							DBManager.getInstance().addCommunityRegForm(questionListModelnet);
						}

						questionList=questionListModel.getQuestionList();
						questionNum=questionListModel.getQuestionList().size();
						LDebug.o(this, "questionList.size=" + questionNum);
						LDebug.o(this, "questionList.fromDb.step=" + questionListModel.getStep());
						if(questionList.size()>0){
							for(int i=0;i<questionList.size();i++){
								QuestionModel questionModel=questionList.get(i);
								JoinComQuestionCellView cellView = new JoinComQuestionCellView(this, questionModel, i);
								questionViewList.add(cellView);
							}
							// A stored step means answers were saved earlier. Each saved answer is
							// parsed into a new model with id i, put back into questionArray, and
							// replaces the first array.length() cell views so they show the
							// earlier answers.
							if(!StringUtil.isStrEmpty(questionListModel.getStep())){
								lastStep=Integer.parseInt(questionListModel.getStep());
								JSONArray array=null;
								try {
									array=new JSONArray(questionListModel.getAnswer());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								LDebug.o(this,"questionList.getAnswer().array.length()="+array.length());
								LDebug.o(this,"questionList.getAnswer()="+questionListModel.getAnswer());
								for(int i=0;i<array.length();i++){
									QuestionModel questionDBModel=new QuestionModel();
									try {
										questionDBModel.parsAnswer(array.getJSONObject(i));
										questionDBModel.setId(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										questionArray.put(questionDBModel.getId(),questionDBModel.outPutJson());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									JoinComQuestionCellView cellViewnew = new JoinComQuestionCellView(this, questionDBModel, i);
									questionViewList.set(i,cellViewnew);
								}

								// A step equal to the question count means every question was
								// answered but not submitted, so the last question is shown for
								// submitting.
								if(lastStep==questionList.size()){
									Toast.makeText(this,"已答完全部问题",Toast.LENGTH_LONG).show();
									currentQuestionIndex=lastStep-1;
									questionContainer.addView(questionViewList.get(lastStep-1).getView());
								}else{
									// Otherwise the step is the index of the first unanswered
									// question. With 5 questions and step "2", index 2, the third
									// question, is shown.
									currentQuestionIndex=lastStep;
									questionContainer.addView(questionViewList.get(lastStep).getView());
								}
							}else{
								// With no stored step the form starts at the first question.
								questionContainer.addView(questionViewList.get(0).getView());
							}
						}
					}
				}

			}break;
			case SEND_ANSWER:
			{
				BizSendAnswerResultModel resultModel =(BizSendAnswerResultModel) model;
				if(StringUtil.isStrEmpty(resultModel.getErrorCode())){
					// Deleting the saved form after a successful submission means the next visit
					// starts from the network copy.
					DBManager.getInstance().delCommunityRegForm(questionListModel.getMd5Id());
					ViewerUtil.showTipDialog(JoinComQuestionAct.this, "提交成功，请等待审核！",true );
				}

			}break;
			case UPLOAD_ANSWER_IMG:{
				BizSendAnswerResultModel resultModel =(BizSendAnswerResultModel) model;
				if(StringUtil.isStrEmpty(resultModel.getErrorCode())){
					Toast.makeText(this, "上传图片成功！", Toast.LENGTH_LONG).show();
					// Each value the server returns for the upload is handed to the current
					// question's cell as its answer.
					for(int i=0;i<resultModel.getResultList().size();i++){
						questionViewList.get(currentQuestionIndex).setResult(resultModel.getResultList().get(i));
					}
				}
			}break;
			default:
				break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel erorr) {
		if(pd!=null&& pd.isShowing())
			pd.dismiss();
		// Shows the HTTP status code joined to the server message.
		ViewerUtil.showTipDialog(this, erorr.getStatusCode() + erorr.getMsg(), true);// http errors are shown here
	}
	@Override
	public void connectError(int bizID, ConnError erorr) {
		pd.dismiss();// connection errors are shown here
		ViewerUtil.showTipDialog(this,"网络连接错误！",false);
	}

	private ImageDownLoader mImageDownLoader;
	/**
	 * Sends the picked or captured image URI to PicSelectAct. Its result comes back under
	 * SELECT_RESOULT with a "resultUri" extra.
	 */
	private void showImage(Uri uri) {
	    			Log.e("showImage", "input-uri:" + uri+",cameraUri="+cameraUri);
			Intent it = new Intent(this,PicSelectAct.class);
		    it.putExtra("inputUri",uri);
			startActivityForResult(it, SELECT_RESOULT);
		}

	/* 创建存放拍照图片的文件夹和临时文件 */
	private void setCameraUri() {
        // Makes sure the cache folder and an empty temp file exist, so the camera has a fixed file
        // URI to write into. Every capture reuses this file, and ImageName also names the uploaded
        // part.
        filepath=Constants.CACHE_STORE_PATH;
		File path = new File(filepath);
		if (!path.exists()) {
			path.mkdirs();
		}
	    ImageName="cameraTemp";
       tempPath=filepath+ImageName;
		File cameraImg = new File(tempPath);
		if(!cameraImg.exists()){
			try {
				cameraImg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		cameraUri = Uri.fromFile(cameraImg);
	}

	protected void selectLocalImage() {
		// Item 0 opens the gallery and item 1 the camera; item 2 matches neither branch, so the
		// dialog just closes.
		final CharSequence[] sels = { "手机相册", "手机拍照","取消"};
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(sels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Both sources need mounted external storage; without it only a toast is
						// shown.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							if(item==1){
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// Because EXTRA_OUTPUT is set, the photo is written to cameraUri,
								// which is why onActivityResult reads the camera result from there
								// rather than from data.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
								startActivityForResult(intent, REQUEST_CAMERA);
							}else if(item==0){
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								startActivityForResult(intent, REQUEST_PHOTO);
							}
						} else {
							Toast.makeText(JoinComQuestionAct.this, "手机没有存储卡！",
									Toast.LENGTH_LONG).show();
						}
					}
				}).create();
		dlg.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode=", requestCode + "");
		// Nothing is changed on a cancel.
		if (resultCode == RESULT_CANCELED)
			return;
		if (requestCode == REQUEST_CAMERA)
			showImage(cameraUri);
		if (requestCode == REQUEST_PHOTO)
			showImage(data.getData());
		if (requestCode == SELECT_RESOULT) {
			// The image from PicSelectAct is decoded, shown in the current cell at the imgParams
			// size, and the cell view is re-added to the container.
			resultUri=data.getParcelableExtra("resultUri");
			if(resultUri!=null) {
				final Bitmap photo=  PhotoTools.decodeUriAsBitmap(this,resultUri,false);
				questionContainer.removeAllViews();
				questionViewList.get(currentQuestionIndex).uploadimg_tips.setVisibility(View.GONE);
				questionViewList.get(currentQuestionIndex).uploadImg.setImageBitmap(photo);
				questionViewList.get(currentQuestionIndex).uploadImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
				questionViewList.get(currentQuestionIndex).uploadImg.setLayoutParams(imgParams);
				questionContainer.addView(questionViewList.get(currentQuestionIndex).getView());
				// A fresh list, so an image from an earlier selection is not sent again.
				files = new ArrayList<FormFile>();
				// Converting the bitmap to bytes runs off the UI thread. The message is posted
				// even when the bytes are null, so an upload is started with whatever files
				// contains.
				new Thread(){
					public void run() {
						byte[] b =PhotoTools.Bitmap2Bytes(photo);
						if(b!=null){
							files.add(new FormFile(ImageName+".jpg", "images",b, "image/jpeg"));
						}
						handler.obtainMessage(UPLOAD_ANSWER_IMG).sendToTarget();
					}
				}.start();
			}


		}
	}

}
