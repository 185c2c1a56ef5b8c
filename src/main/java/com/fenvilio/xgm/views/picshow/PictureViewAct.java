/*
 * Hosts a single PictureViewFra, copying the "weburl" and "urllist" intent extras into its
 * arguments under the same keys. Before that it records the display size in public static fields
 * that other classes can read.
 */
package com.fenvilio.xgm.views.picshow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenvilio.xgm.R;

import java.util.ArrayList;

public class PictureViewAct extends FragmentActivity {

    /**
     * Zero until an instance runs initViews, then overwritten by each onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_view_activity);

        // Runs before the fragment is added, so screenWidth and screenHeight are set by the time
        // the committed fragment is attached.
        initViews();

        Bundle bundle1 = new Bundle();

        String weburlString = this.getIntent().getStringExtra("weburl");
        ArrayList<String> url_list = this.getIntent().getStringArrayListExtra("urllist");
        bundle1.putString("weburl",weburlString);
        bundle1.putStringArrayList("urllist",url_list);

        PictureViewFra pic1 = new PictureViewFra();
        pic1.setArguments(bundle1);

        this.getSupportFragmentManager().beginTransaction().add(R.id.pic_fra_all,pic1).commit();
    }

    /**
     * 初始化views
     */
    private void initViews() {
        //获得屏幕的宽高
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();


    }


}
