/*
 * Holds one question's answer state for a survey-style form and serializes it for submission.
 * Chosen options are kept as strings in answerList: setAnswer replaces the list, while addAnswer
 * and deleteAnswer edit it. Free-text inputs are tracked by option id: setInputOption supplies the
 * ids, then setInputData reads the matching EditTexts and keeps the non-empty entries.
 * getJsonArray emits the filled text options first, then one entry per chosen option.
 */
package com.fenvilio.xgm.views.home;

import android.widget.EditText;

import com.fenvilio.xgm.utils.LDebug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultData  implements Serializable{

	private static final long serialVersionUID = -5077089773587238560L;
	// Data Propertys
    private String choseType;
    /**
     * Starts true and changes only through setEmpty; no other method in this class updates it.
     */
    private boolean isEmpty = true;
    private String answer;// 这一次提交的答案数据索引(单选多选统一String)
    private ArrayList<String> answerList = new ArrayList<String>();
    private ArrayList<HashMap<Integer,String>> inputData = new ArrayList<HashMap<Integer,String>>(); // 输入数据
    private ArrayList<HashMap<Integer,String>> inputData_have = new ArrayList<HashMap<Integer,String>>(); // 输入数据
    private ArrayList<Integer> inputOption = new ArrayList<Integer>(); // 输入选项
    private ArrayList<Integer> inputOption_have = new ArrayList<Integer>(); // 输入选项
    private Integer questionId;
    private HashMap<String, ArrayList<Integer>> hashmap = new HashMap<String, ArrayList<Integer>>();
    // Constructor
    public ResultData(Integer questionId) {
        this.questionId = questionId;
    }

    // Getter and setter
    public HashMap<String, ArrayList<Integer>> getHashmap() {
        return hashmap;
    }

    public void setHashmap(HashMap<String, ArrayList<Integer>> hashmap) {
        this.hashmap = hashmap;
    }


    public boolean isEmpty() {
        return isEmpty;
    }
    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public String getAnswer() {
        return answer;
    }
    /**
     * Clears answerList and adds the single value, so after a single-choice answer the list holds
     * exactly one element, even when that value is null.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
        answerList.clear();
        addAnswer(answer);
    }
    public void addAnswer(String answer) {
        answerList.add(answer);
        LDebug.o(this, "addAnswer List Size => [" + answerList.size() + "]");
    }
    /**
     * remove(Object) drops only the first equal string, so duplicates added through addAnswer stay
     * behind.
     */
    public void deleteAnswer(String answer){
        answerList.remove(answer);
        LDebug.o(this, "deleteAnswer List Size => [" + answerList.size() + "]");
    }
    public ArrayList<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(ArrayList<String> answerList) {
        this.answerList = answerList;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public JSONArray getJsonArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        int i;
        // setInputData fills inputOption_have and inputData_have in step, so index i in one
        // matches index i in the other.
        if (inputOption_have.size()>0){
            for (i=0;i<inputOption_have.size();i++){
                JSONObject eachObj = new JSONObject();
                eachObj.put("optionId", inputOption_have.get(i));
                String content = inputData_have.get(i).get(inputOption_have.get(i));
                eachObj.put("content", content);
                jsonArray.put(eachObj);
            }
        }
        if (answerList.size()>0){
            for (i=0;i<answerList.size();i++){
                JSONObject eachObj = new JSONObject();
                // Each answer must parse as an int or a NumberFormatException is thrown. Putting
                // null into a JSONObject drops the key, so these entries carry only optionId; for
                // example, ["2","5"] adds {optionId:2} and {optionId:5}.
                eachObj.put("optionId", Integer.parseInt(answerList.get(i)));
                eachObj.put("content", null);
                jsonArray.put(eachObj);
            }
            return jsonArray;
        }else{
            return jsonArray;
        }
    }

    /**
     * chooseData is paired by index with inputOption: row i must hold an EditText under key
     * inputOption.get(i), or getText fails. inputData gets one map per row, empty when the text is
     * empty, while the _have lists keep only filled rows. For example, options [7,9] with texts
     * "a" and "" give inputOption_have [7] and inputData_have [{7:"a"}]. Text is not trimmed here,
     * so whitespace counts as filled.
     */
    public void setInputData(ArrayList<HashMap<Integer,EditText>> chooseData) {
        inputData.clear();
        inputOption_have.clear();
        inputData_have.clear();
        if (inputOption.size() > 0&&chooseData.size() > 0) {
            for (int i = 0; i < chooseData.size(); i++) {
                HashMap<Integer,EditText> map_edti = chooseData.get(i);
                String str = map_edti.get(inputOption.get(i)).getText().toString();
                HashMap<Integer,String> map_str = new HashMap<Integer, String>();
                if (str.length()>0){
                    map_str.put(inputOption.get(i), map_edti.get(inputOption.get(i)).getText().toString());
                    inputData_have.add(map_str);
                    inputOption_have.add(inputOption.get(i));
                }
                inputData.add(map_str);
            }
        }
    }
    public ArrayList<HashMap<Integer,String>> getInputData() {
        return inputData;
    }

    public ArrayList<Integer> getInputOption() {
        return inputOption;
    }

    public void setInputOption(ArrayList<Integer> inputOption) {
        this.inputOption = inputOption;
    }

    public String getChoseType() {
        return choseType;
    }

    public void setChoseType(String choseType) {
        this.choseType = choseType;
    }

    public void clearAnswerList(){
        answerList.clear();
    }
    /**
     * Returns true when any row's trimmed text is non-empty, using the same index pairing as
     * setInputData; it returns false when either list is empty.
     */
    public boolean checkInput(ArrayList<HashMap<Integer,EditText>> chooseData) {
        boolean is = false;
        if (inputOption.size()>0&&chooseData.size()>0){
            for (int i = 0;i<chooseData.size();i++){
                HashMap<Integer,EditText> map_edti = chooseData.get(i);
                String str = map_edti.get(inputOption.get(i)).getText().toString().trim();
                if (str.length()>0){
                    is = true;
                }
            }
        }
        return is;
    }
}
