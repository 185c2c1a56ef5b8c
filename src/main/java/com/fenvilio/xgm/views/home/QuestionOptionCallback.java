/*
 * Reports a toggled question option, its answer and whether several choices are allowed.
 */
package com.fenvilio.xgm.views.home;

public interface QuestionOptionCallback {
     void onOptionSelected(boolean isSelected, String answer, boolean isMultiChoice);
}
