/*
 * Lets the user pick up to six images from the device's media store and returns the chosen file
 * paths to the caller. onCreate first queries every image path, then lets intent extras replace
 * that list and seed the selection, then binds views, marks preselected paths and wires listeners.
 * That order matters because each step reads fields set by the one before. selectedDataList and
 * hashMap hold the shared selection state and are kept in step: a path enters both on check and
 * leaves both through removePath. Cancel, done and the back key all finish with result code 7 and
 * the selection under the "dataList" key, while preview opens PictureViewAct on the selected
 * paths.
 */
package com.fenvilio.xgm.views.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.views.picshow.PictureViewAct;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片选择器
 *
 */
public class AlbumAct extends Activity implements View.OnClickListener {
    private TextView botomLeft;
    private TextView botomRight;

    private HorizontalScrollView scrollview;
    /** 图片保存路径 **/
    private String imgLocation;

    private LinearLayout selectedImageLayout;

    private AlbumGridViewAdapter gridImageAdapter;
    private GridView gridView;
    /** 完成按钮 **/
    private TextView okTv;
    private ProgressBar progressBar;
    private TextView cancelTv;
    /** 所有图片地址集合 **/
    private ArrayList<String> dataList;
    /**
     * Keys mirror selectedDataList and are the membership test used when an item is toggled or
     * removed.
     */
    private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();
    /** 选中的图片地址集合 **/
    private ArrayList<String> selectedDataList = new ArrayList<String>();
    /**
     * Holds the "album" extra, which is false when the extra is absent.
     */
    private boolean booleanExtra;
    private RelativeLayout top_bar_select_pic_bottom;
    private RelativeLayout top_bar_select_pic_top;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pic_select_album);
        // loadPic runs first because it always assigns dataList. updateList may then replace that
        // list with the "listPath" extra, and initViews reads it without a null check.
        loadPic();
        updateList(this.getIntent());
        // initViews creates okTv, botomRight and the adapter, so it has to precede initSelectImage
        // and initListener.
        initViews();
        initSelectImage();
        initListener();
    }
    /**
     * Reads the caller's extras. With no extras at all, the media-store list and the empty
     * selection stay as they are.
     */
    private void updateList(Intent intent){
        Bundle bundleExtra = intent.getExtras();
        if(bundleExtra != null){
            ArrayList<String> list = (ArrayList<String>) bundleExtra.getSerializable("dataList");
            ArrayList<String> listPath = bundleExtra.getStringArrayList("listPath");
            ArrayList<String> dataList2 = bundleExtra.getStringArrayList("selectedDataList");
            imgLocation = bundleExtra.getString("name");
            if(listPath != null){
                dataList = listPath;
            }
            // "selectedDataList" takes precedence over "dataList": if both carry lists of 2 and 3
            // paths, the 2-path list becomes the selection. If neither is present, the empty list
            // from the field initializer stays.
            if(dataList2 != null){
                selectedDataList = dataList2;
            }else{
                if (list != null) {
                    selectedDataList = list;
                }
            }
            booleanExtra = bundleExtra.getBoolean("album");
            Log.i("album", booleanExtra + "----");
            Log.e("AlubmAct.onCreate.selectedDataList.size=", selectedDataList.size() + "");
        }
    }
    private void initViews() {
        top_bar_select_pic_bottom = (RelativeLayout) findViewById(R.id.top_bar_select_pic_bottom);
        top_bar_select_pic_top = (RelativeLayout) findViewById(R.id.top_bar_select_pic_top);
        
       
        // Alpha runs from 0 to 255, so 179 gives the bottom bar about 70% opacity.
        this. top_bar_select_pic_bottom.getBackground().setAlpha(179);
        cancelTv = (TextView) findViewById(R.id.text_cancel_select_pic);
        okTv = (TextView) findViewById(R.id.text_ok_select_pic);
        botomRight = (TextView) this.findViewById(R.id.bottom_text_right);
        botomLeft = (TextView) this.findViewById(R.id.bottom_text_left);
        cancelTv.setOnClickListener(this);
        botomLeft.setOnClickListener(this);
        botomRight.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        gridView = (GridView) findViewById(R.id.myGrid);
        progressBar.setVisibility(View.GONE);
        // With no images the adapter is never created, so the grid stays empty and initListener
        // skips the item listener.
        if (dataList.size() > 0) {
            gridImageAdapter = new AlbumGridViewAdapter(this, dataList, selectedDataList);
            gridView.setAdapter(gridImageAdapter);
        }
    }

    /**
     * Queries external images newest first (DATE_ADDED DESC) and keeps only the DATA column, the
     * file path, in cursor order. managedQuery ties the cursor's lifecycle to this activity.
     */
    private void loadPic() {
        String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.MINI_THUMB_MAGIC,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID };
        Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        dataList = new ArrayList<String>();
        for (int i = 0; i < imagecursor.getCount(); i++) {
            imagecursor.moveToPosition(i);
            int index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            dataList.add(imagecursor.getString(index));
        }
    }

    /**
     * 功能说明：点击取消或预览
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {// 返回图片路径，选中的图片
            // Cancel does not discard the picks: it returns the current selection exactly as the
            // done button and the back key do.
            case R.id.text_cancel_select_pic:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList", selectedDataList);
                intent.putExtras(bundle);
                this.setResult(7, intent);
                finish();
                break;
            case R.id.bottom_text_right:
                // Preview opens on the first selected path and passes the whole selection as
                // "urllist". An empty selection only shows a toast.
                if(selectedDataList.size()>0){
                    Intent imagePager = new Intent(this, PictureViewAct.class);
                    imagePager.putExtra("weburl", selectedDataList.get(0));
                    imagePager.putStringArrayListExtra("urllist", selectedDataList);
                    startActivity(imagePager);
                }else{
                    Toast.makeText(this, "请选择图片进行预览", 200).show();
                }
                               
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the selection the same way cancel does, and super.onKeyDown still
        // runs afterwards on the finishing activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回图片路径
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("dataList", selectedDataList);
            intent.putExtras(bundle);
            this.setResult(7, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers each preselected path in hashMap so that a later click on it counts as an uncheck.
     * It also shows the count against the limit of 6, e.g. "完成(2/6)" for two preselected paths.
     */
    private void initSelectImage() {
        if (selectedDataList != null) {
            for (String path : selectedDataList) {
                ImageView iv = new ImageView(this);
                hashMap.put(path, iv);
            }
            okTv.setText("完成(" + selectedDataList.size() + "/6)");
            botomRight.setText("预览(" + selectedDataList.size() + "/6)");
        }

    }

    /**
     * 初始化事件
     */
    private void initListener() {
        // 没有图片时不会创建适配器
        if (gridImageAdapter != null) {
            gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ToggleButton view, int position, String path, boolean isChecked) {
                    // At the limit, every click leaves the toggle unchecked. If the path is one of
                    // the six already selected it is removed, dropping the count to 5; otherwise
                    // nothing is added and a toast reports the six-image limit.
                    if (selectedDataList.size() >= 6) {
                        view.setChecked(false);
                        if (!removePath(path)) {
                            Toast.makeText(AlbumAct.this, "只能选择6张图片", 200).show();
                        }

                    } else if (isChecked) {
                        // The containsKey check keeps an already selected path from being added to
                        // selectedDataList a second time.
                        if (!hashMap.containsKey(path)) {
                            ImageView iv = new ImageView(AlbumAct.this);
                            hashMap.put(path, iv);
                            selectedDataList.add(path);
                            okTv.setText("完成(" + selectedDataList.size() + "/6)");
                            botomRight.setText("预览(" + selectedDataList.size() + "/6)");
                        }
                    } else if (!isChecked) {
                        removePath(path);
                    }
                }
            });
        }
        // Done returns the selection under "dataList" with result code 7 and closes the screen.
        okTv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList", selectedDataList);
                intent.putExtras(bundle);
                AlbumAct.this.setResult(7, intent);
                finish();
            }// 返回图片路径，选中的图片
        });
    }

    /**
     * 
     * 功能说明：移除图片
     */
    private boolean removePath(String path) {
        // Returns true only when the path was selected. Both the map entry and the list entry are
        // dropped and both counters are refreshed, so the two collections stay in step.
        boolean isRemoved = false;
        if (hashMap.containsKey(path)) {
            hashMap.remove(path);
            removeOneData(selectedDataList, path);
            okTv.setText("完成(" + selectedDataList.size() + "/6)");
            botomRight.setText("预览(" + selectedDataList.size() + "/6)");
            isRemoved = true;
        }
        return isRemoved;
    }

    /**
     * 
     * 功能说明：删除图片地址
     */
    private void removeOneData(ArrayList<String> selectedDataList2, String path) {
        // Removes only the first equal path and then stops, so the index shift after remove(i)
        // never affects the loop. A path that is not in the list leaves it unchanged.
        for (int i = 0; i < selectedDataList2.size(); i++) {
            if (selectedDataList2.get(i).equals(path)) {
                selectedDataList2.remove(i);
                break;
            }
        }
    }

}
