/*
 * Loads a list of QuestionModel objects from one of two sources: a JSON server reply through
 * parsJson, or a database row through parsCursor. parsJson keeps the raw array text as regForm and
 * stores the result of AppUtil.encrypt on that text as md5Id. parsCursor reads md5Id, step,
 * regForm and answer from a row's first four columns and rebuilds the questions from the regForm
 * text. Both paths number each question by its position and append to questionList without
 * clearing it.
 */
package com.fenvilio.xgm.models.biz;

import android.database.Cursor;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.models.data.QuestionModel;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.bravovex.biz.http.BizModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 获取问题列表
 */
public class BizQuestionListModel extends BizModel {

  /**
   * Created in the constructor, so both parse paths can append without a null check. Calling both
   * on one instance joins their questions into one list.
   */
  private ArrayList<QuestionModel> questionList;
  private String regForm;
  private String answer;
  private String md5Id;    // MD5 of question
  private String step;     // step of question

  public BizQuestionListModel() {
    questionList = new ArrayList<>();
  }

  /**
   * <b>Summary: </b>
   * 读取MD5ID
   *
   * @return MD5ID
   */
  public String getMd5Id() {
    return md5Id;
  }

  public void setMd5Id(String md5Id) {
    this.md5Id = md5Id;
  }

  /**
   * <b>Summary: </b>
   * 读取步长
   *
   * @return 步长
   */
  public String getStep() {
    return step;
  }

  public void setStep(String step) {
    this.step = step;
  }

  /**
   * <b>Summary: </b>
   * 读取报名表
   *
   * @return 报名表
   */
  public String getRegForm() {
    return regForm;
  }

  public void setRegForm(String regForm) {
    this.regForm = regForm;
  }

  /**
   * <b>Summary: </b>
   * 读取答案表
   *
   * @return 答案表
   */
  public String getAnswer() {
    return answer;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }

  /**
   * <b>Summary: </b>
   * 读取问题列表
   *
   * @return 问题列表
   */
  public ArrayList<QuestionModel> getQuestionList() {
    return questionList;
  }

  public void setQuestionList(ArrayList<QuestionModel> questionList) {
    this.questionList = questionList;
  }


  @Override
  public void parsJson(String jsonData) throws JSONException {

    if (Constants.DEBUG_MODE) {
      LDebug.o(this, jsonData.toString());
    }
    JSONObject json = new JSONObject(jsonData);
    if ("success".equals(json.getString("status"))) {
      if (!json.isNull("data")) {   // Only read on data field
        // The array's toString is what both regForm and md5Id are taken from, so the two fields
        // describe the same text.
        JSONArray array = new JSONArray(json.getString("data"));
        setRegForm(array.toString());
        setMd5Id(AppUtil.encrypt(array.toString()));   // 生成 new MD5 ID
        LDebug.o(this,"new-net-md5=" + md5Id);
        for (int i = 0; i < array.length(); i++) {
          QuestionModel IQuest = new QuestionModel();
          IQuest.parsJson(array.getJSONObject(i));
          // Ids are array positions, because setId runs after parsJson. The third question gets id
          // 2 whatever its JSON holds.
          IQuest.setId(i);
          questionList.add(IQuest);
        }
      }
    } else {
      if (Constants.DEBUG_MODE) {
        LDebug.o(this, "status is not success");
      }
      setErrorCode(String.valueOf(json.getInt("code")));
      setMsg(json.getString("message"));
      setError(json.getString("message"));
    }
  }

  public void parsCursor(Cursor cursor) throws JSONException {

    // First read many informations (cursor.getString()'s param is the column index)
    setMd5Id(cursor.getString(0));
    // Column order is fixed: 0 is md5Id, 1 is step, 2 is regForm and 3 is answer. A row with
    // columns in another order would put values into the wrong fields.
    setStep(cursor.getString(1));
    setRegForm(cursor.getString(2));
    setAnswer(cursor.getString(3));
    // An empty regForm leaves questionList as it was, while the four fields still hold the cursor
    // values.
    if (!StringUtil.isStrEmpty(getRegForm())) {
      JSONArray array = new JSONArray(getRegForm());
      if (Constants.DEBUG_MODE) {
        LDebug.o(this, "getRegForm=" + getRegForm());
      }
      for (int i = 0; i < array.length(); i++) {
        QuestionModel IQuest = new QuestionModel();
        if (Constants.DEBUG_MODE) {
          LDebug.o(this, "getRegForm." + i + "=" + array.getString(i));
        }
        // Each element is fetched as text and parsed into a fresh JSONObject before the
        // QuestionModel reads it. An element that is not valid object text throws JSONException
        // out of parsCursor.
        IQuest.parsJson(new JSONObject(array.getString(i)));
        IQuest.setId(i);
        questionList.add(IQuest);
      }
    }
  }
}//end of BizQuestionListModel
