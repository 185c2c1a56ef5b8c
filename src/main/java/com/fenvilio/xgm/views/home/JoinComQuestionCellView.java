/*
 * Builds one question cell on a form and gathers that question's answer. It inflates a layout,
 * shows the part that fits the question type (single choice, text, image or multiple choice) and
 * fills it from the stored answers. The answer is held in a ResultData keyed by questionId. Choice
 * rows report through the onOptionSelected callback, text is read when getResult runs, and an
 * image path comes in through setResult after a tap on the upload image calls the activity's
 * selectLocalImage. The constructor must run initView before initData, because initData fills the
 * views that initView finds.
 */
package com.fenvilio.xgm.views.home;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.QuestionModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageDownLoader;

import java.util.ArrayList;

public class JoinComQuestionCellView implements View.OnClickListener,QuestionOptionCallback {
	private JoinComQuestionAct act;
	private View view;
	private RadioGroup radioGroup;
	private RelativeLayout txtLayout,imgLayout;
	private LinearLayout singleLayout,multiLayout;
	private int imgWidth,imgHeight;
	private TextView questionType,questionTitle;
	private EditText answerTxt;
	public  ImageView uploadImg;
	public TextView uploadimg_tips;
	
	private QuestionModel question;
	/**
	 * Option views kept in option order, so a single-choice pick can walk them and clear the
	 * others.
	 */
	private ArrayList<AnswerView> optionViewList = new ArrayList<AnswerView>();
	private ArrayList<String> optionsList = new ArrayList<String>();
	private ArrayList<String> answerList = new ArrayList<String>();
	private String qType;
	private RelativeLayout.LayoutParams  imgParams;		
	private Integer questionId;
	/**
	 * Made by initData and then reused, so getResult, setResult and onOptionSelected all change
	 * the same object.
	 */
	private ResultData result = null;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Holds the first stored answer, or "" if there is none; setResult clears it for image
	 * questions.
	 */
	private String answerData = "";
	
	public JoinComQuestionCellView(JoinComQuestionAct act,QuestionModel question,Integer questionId) {
		this.act = act;
		this.question = question;
		this.questionId=questionId;	
		mImageDownLoader = ImageDownLoader.getInstance(act);
		initView();
		initData();
	}
	private void initView(){
		view = LayoutInflater.from(act).inflate(R.layout.item_question,null);
		questionType = (TextView) view.findViewById(R.id.question_tv_type);
		questionTitle = (TextView) view.findViewById(R.id.question_tv_question);
		answerTxt = (EditText) view.findViewById(R.id.question_et_answer);
		uploadImg = (ImageView) view.findViewById(R.id.question_upload_img);
		uploadimg_tips = (TextView) view.findViewById(R.id.question_uploadimg_tips);
		txtLayout = (RelativeLayout) view.findViewById(R.id.question_layout_txt);
		imgLayout = (RelativeLayout) view.findViewById(R.id.question_layout_img);
		singleLayout = (LinearLayout) view.findViewById(R.id.question_layout_single);
		multiLayout = (LinearLayout) view.findViewById(R.id.question_layout_multiChoice);	
		uploadImg.setOnClickListener(this);
		// The image area is a square 400dp wide once converted to pixels: height is set to the
		// width, with 5 pixel margins.
		imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		AppUtil.getInstance();
		imgWidth=AppUtil.dip2px(400.0F);
		imgParams.width = imgWidth;
		imgParams.height = imgWidth;
	    imgParams.leftMargin = 5;  
	    imgParams.rightMargin = 5;  
	    imgParams.bottomMargin = 5;  
	    imgParams.topMargin = 5;  
		
	}
	private void initData(){
		result = new ResultData(questionId);
		optionsList = question.getOptions();
		answerList = question.getAnswers();
		// only the first stored answer is used as the current answer
		if(answerList.size()>0){
			answerData=answerList.get(0);
			LDebug.o(this, "answerList.get(0)="+answerData);
		}	        	        		
		// A type that matches none of these four branches makes no part visible here and leaves
		// qType null.
		if("SINGLE_CHOICE".equals(question.getType())){
			qType = "单选";
			singleLayout.setVisibility(View.VISIBLE);

			if(optionsList.size() > 0){	        		
				for(int i = 0; i < optionsList.size(); i ++){
					AnswerView each = new AnswerView(act,optionsList.get(i),true,this);
					// Only the option equal to the first stored answer is preselected; with
					// options A, B, C and stored answers [B], only B starts selected.
					if(!StringUtil.isStrEmpty(answerData)){
						if(answerData.equals(each.getOption())){
							each.setSelected(true);
						}           			
					}
					singleLayout.addView(each.getView());
					optionViewList.add(each);
				}	        		
			}
		}else if("TEXT".equals(question.getType())){
			qType = "简答";
			answerTxt.setText(answerData);
			txtLayout.setVisibility(View.VISIBLE);
		}else if("IMAGES".equals(question.getType())){
			qType ="传图";

			if(answerList.size()>0){
				// The stored answer is a path added to BASE_URL. It is shown here, using the
				// square image settings, only when downloadImage returns a bitmap at once.
				Bitmap  bitmap = mImageDownLoader.downloadImage(Constants.BASE_URL+answerData, uploadImg,false,false);
				if(bitmap != null){
					uploadImg.setLayoutParams(imgParams);
					uploadImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
					uploadImg.setImageBitmap(bitmap);
				}
			}
			imgLayout.setVisibility(View.VISIBLE);
		}else if("MULTI_CHOICE".equals(question.getType())){
			qType = "多选";
			multiLayout.setVisibility(View.VISIBLE);

			if(optionsList.size() > 0){	        		
				for(int i = 0; i < optionsList.size(); i ++){
					AnswerView each = new AnswerView(act,optionsList.get(i),false,this);
					// Each option is checked against every stored answer, so options A, B, C with
					// stored answers [A, C] preselect A and C.
					if(answerList.size()>0){	
						for(int j=0;j<answerList.size();j++){
							if(answerList.get(j).equals(each.getOption())){
								each.setSelected(true);
								LDebug.o(this, "answerList.get."+j+"="+answerList.get(j));
							}
						}
					}
					multiLayout.addView(each.getView());
					optionViewList.add(each);
				}	        		
			}
		}
		questionType.setText(qType);
		questionTitle.setText(question.getQuestion());
	}
	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.question_upload_img:
				// Only the upload image has this listener, so other ids fall through to default.
				act.selectLocalImage();
				break;
			default:
				break;
		}
	}
	public ResultData getResult(){
		// A text answer is only overwritten when the field is non-empty, so clearing the field
		// keeps the earlier answer. An image question reports the first stored answer unless a new image was selected. Choice
		// questions return only what onOptionSelected has collected.
		if("TEXT".equals(question.getType())){
			if(!StringUtil.isStrEmpty(answerTxt.getText().toString())){
				result.setAnswer(answerTxt.getText().toString());
			}
			
		}else if("IMAGES".equals(question.getType())){
			if(!StringUtil.isStrEmpty(answerData)){
				result.setAnswer(answerData);
			}
			
		}
		return result;
	}
	/**
	 * Non-image questions ignore the path. Clearing answerData stops getResult from replacing the
	 * added path with the first stored answer.
	 */
	public void setResult(String filePath){
		if("IMAGES".equals(question.getType())){
			result.addAnswer(filePath);
			answerData = "";
		}
	}
	@Override
	public void onOptionSelected(boolean isSingle,String option,boolean action){
		if(result == null){
			result = new ResultData(questionId);
		}

		if(isSingle){
			// single choice: deselect every other option
			for(int i = 0; i < optionViewList.size(); i ++){
				AnswerView each = optionViewList.get(i);
				// Options are matched by their text, so every other row is cleared even if two
				// rows share the same text.
				if(!option.equals(each.getOption())){
					each.setSelected(false);
				}
			}
			// Single choice keeps one answer, so the new option replaces the old one rather than
			// being added.
			result.setAnswer(option);
		}else{
			if(action){
				result.addAnswer(option);
			}else{
				result.deleteAnswer(option);
			}
		}
	}
	
}
