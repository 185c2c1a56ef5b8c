/*
 * Popup with two tappable areas whose like label and icon reflect whether the item is already
 * liked. The caller passes one click listener for both areas and tells them apart by view id. Only
 * the exact string "false" for isGood shows "赞" with the plain icon; any other value, null
 * included, shows "取消" with the alternate icon.
 */
package com.fenvilio.xgm.views.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvilio.xgm.R;

public class PtCmtPopWindow extends PopupWindow {
    private View popWindowView;
    private LinearLayout right_layout,left_layout;
    private TextView goodText;
    private ImageView img_good;
    public PtCmtPopWindow(Activity context, View.OnClickListener itemsOnClick,String isGood){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popWindowView = inflater.inflate(R.layout.item_pt_cmt_popwindow, null);
        //实例化弹出视图的控件
        left_layout = (LinearLayout) popWindowView.findViewById(R.id.pop_layout_left1);
        right_layout = (LinearLayout) popWindowView.findViewById(R.id.pop_layout_right);
        goodText = (TextView) popWindowView.findViewById(R.id.pop_layout_tv_good);
        img_good = (ImageView) popWindowView.findViewById(R.id.pop_layout_img_good);
        if ("false".equals(isGood)){
            goodText.setText("赞");
            img_good.setBackgroundResource(R.drawable.comment_good_icon);
        }else{
            goodText.setText("取消");
            img_good.setBackgroundResource(R.drawable.comment_good_icon1);
        }
        left_layout.setOnClickListener(itemsOnClick);
        right_layout.setOnClickListener(itemsOnClick);
        setContentView(popWindowView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, even a transparent one, is set together with focusable and
        // outside-touchable so that touches outside the popup dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
