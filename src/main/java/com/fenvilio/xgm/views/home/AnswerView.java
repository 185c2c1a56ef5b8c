/*
 * Wraps one answer option row of a question dialog: its text and a CheckBox, with the whole row
 * also toggling the box. Every check change goes to onCheckedChanged, which reports it through the
 * callback. In single mode, a checked option locks itself so a tap cannot clear it, and only
 * selections are reported. In multi mode, both checking and unchecking are reported.
 */
package com.fenvilio.xgm.views.home;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;

public class AnswerView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView tvSymbol;
    private TextView tvContent;
    private CheckBox btnAnswer;
    private LinearLayout answerView;

    private String answerData;
    /**
     * When true, the host is expected to clear other options with setSelected(false), which
     * unlocks them.
     */
    private boolean single = false;

    private JoinComQuestionAct fatherAct;

    private QuestionOptionCallback listener;

    public AnswerView(JoinComQuestionAct fatherAct, String answerData, boolean single, QuestionOptionCallback listener) {
        this.fatherAct = fatherAct;
        this.answerData = answerData;
        this.single = single;
        this.listener = listener;
        initWidget();
        initData();
    }

    private void initWidget(){
        answerView = (LinearLayout) fatherAct.getLayoutInflater().inflate(R.layout.question_dialog_act_option, null);
        tvSymbol = (TextView) answerView.findViewById(R.id.question_dialog_act_optiong_tv_symbol);
        tvContent = (TextView) answerView.findViewById(R.id.question_dialog_act_optiong_tv_content);
        btnAnswer = (CheckBox) answerView.findViewById(R.id.question_dialog_act_optiong_cb_select);
        btnAnswer.setOnCheckedChangeListener(this);
        answerView.setOnClickListener(this);
    }

    private void initData(){
        tvContent.setText(answerData);
    }

    public View getView(){
        return answerView;
    }

    public void setBtnEnable(boolean enabled){
        btnAnswer.setEnabled(enabled);
    }

    public String getOption(){
        return answerData;
    }

    public void setSelected(boolean selected){
        // setChecked runs onCheckedChanged, so a change here is reported like a tap.
        btnAnswer.setChecked(selected);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In single mode a checked option makes the box and the row unclickable, so a tap cannot
        // untick it. Unchecking, which only setSelected(false) can do then, restores clickability
        // without calling the listener.
        if (single){
            if (isChecked){
                buttonView.setClickable(false);
                answerView.setClickable(false);
                listener.onOptionSelected(single, answerData, isChecked);
            }else {
                buttonView.setClickable(true);
                answerView.setClickable(true);
            }
        }else {
            listener.onOptionSelected(single, answerData, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Goes through onCheckedChanged like a direct tap. setChecked ignores the enabled state,
        // so setBtnEnable(false) is honoured here explicitly.
        if (!btnAnswer.isEnabled()){
            return;
        }
        // Flipping the box here runs onCheckedChanged, so row taps and box taps follow the same
        // single or multi rules.
        btnAnswer.setChecked(!btnAnswer.isChecked());
    }
}
