/*
 * Holds one quiz question, with its title, type, text, options and chosen answers, read from JSON
 * and written back as the answer payload. parsJson reads a question object. parsAnswer reads a
 * reply wrapper holding a question and its answers. outPutJson builds that same wrapper shape from
 * the current fields.
 */
package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题模块对应实体类
 */
public class QuestionModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private Integer id;//题目id
	private String title;//题目former标题 
	private String type;//题目类型(CHOICE=多选,OPTION=单选,JUGDE=判断,TEXT=)
	private String question;//题目描述
	private ArrayList<String> options = new ArrayList<>();//选项
	private ArrayList<String> answers = new ArrayList<>();//回答
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public ArrayList<String> getOptions() {
		return options;
	}
	public void setOptions(ArrayList<String> options) {
		this.options = options;
	}
	public ArrayList<String> getAnswers() {
		return answers;
	}
	public void setAnswers(ArrayList<String> answers) {
		this.answers = answers;
	}
	/**
	 * 解析获得题目Json
	 * @param j
	 * @throws JSONException
	 */
	public void parsJson(JSONObject j) throws JSONException{
		if (Constants.DEBUG_MODE) {
			LDebug.o(this,j.toString());
		}
		if (!j.isNull("title")) {
			setTitle(j.getString("title"));
		}
		if (!j.isNull("type")) {
			setType(j.getString("type"));
		}
		if (!j.isNull("question")) {
			setQuestion(j.getString("question"));
		}
		JSONArray jsonArray;
		int i;
		// options and answers are appended to, not replaced, so parsing twice into one instance
		// repeats entries.
		if (!j.isNull("options")) {
			jsonArray = j.getJSONArray("options");
				for (i = 0; i < jsonArray.length(); i++) {
					options.add(jsonArray.getString(i));
			}
		}
		if (!j.isNull("answer")) {
			jsonArray = j.getJSONArray("answer");
			for (i = 0; i < jsonArray.length(); i++) {
				answers.add(jsonArray.getString(i));
			}
		}
	}
	
	/**
	 * 解析回复结果
	 * @param j
	 * @throws JSONException
	 */
	public void parsAnswer(JSONObject j) throws JSONException{
		if (Constants.DEBUG_MODE) {
			LDebug.o(this,"parsAnswer="+j.toString());
		}
		// The nested question object goes through parsJson, which also appends any answer array
		// inside it. The top-level answer array is then appended after those.
		if (!j.isNull("question")) {
			parsJson(j.getJSONObject("question"));
		}
		if (!j.isNull("answer")) {
			JSONArray jsonArray = j.getJSONArray("answer");
			for (int i = 0; i < jsonArray.length(); i++) {
				answers.add(jsonArray.getString(i));
				LDebug.o(this, jsonArray.getString(i));
			}
		}
	}
	
	/**
	 * 生成json
	 * @return
	 * @throws JSONException
	 */
	public JSONObject outPutJson() throws JSONException{
		JSONObject js = new JSONObject();//回复Json
		JSONObject js1 = new JSONObject();//题目Json
		// JSONObject.put with a null value removes the key, so an unset type, title or question is
		// left out of the output.
		js1.put("type", getType());
		js1.put("title", getTitle());
		js1.put("question", getQuestion());
		js1.put("options", new JSONArray(getOptions()));
		js.put("question", js1);
		// Any type other than TEXT, including null, sends answer as a JSON array. For TEXT it is a
		// single string: the first answer, or an empty string when there are none, so answers
		// ["A","B"] give "A".
		if (!"TEXT".equals(getType()) ) {
			js.put("answer", new JSONArray(getAnswers()));
		}else {
			String aString="";
			if (getAnswers().size()>0) {
				for (int i = 0; i < getAnswers().size(); i++) {
					aString=getAnswers().get(0);
				}
			}
			js.put("answer", aString);
		}
		if (Constants.DEBUG_MODE) {
			LDebug.o(this, js.toString());
		}
		return js;
	}

}
