/*
 * Holds a single feedback text in a process-wide shared instance. The text can be filled from a
 * JSON object or from the first column of a cursor row.
 */
package com.fenvilio.xgm.models.data;

import android.database.Cursor;

import com.fenvilio.xgm.utils.LDebug;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackModel {
    private static final long serialVersionUID = 1L;
    private static FeedbackModel instance = null;

    public static FeedbackModel getFeedback() {
        if (instance == null)
            instance = new FeedbackModel();
        return instance;
    }


    /**
     * Accepts null, in which case the next getFeedback call creates an empty instance.
     */
    public static void setCurrentInfo(FeedbackModel feedback) {
        instance = feedback;
    }

    public void reset() {
        instance = new FeedbackModel();
    }

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void parsCursor(Cursor cursor){
        setContent(cursor.getString(0));
	}

    /**
     * Logs the whole input on every call, then copies content only when it is present and
     * non-null.
     */
    public void parsJson(JSONObject j) throws JSONException {
    	LDebug.o(this, j.toString());
        if(!j.isNull("content")){
        	setContent(j.getString("content"));
        } 
        
    }

}
