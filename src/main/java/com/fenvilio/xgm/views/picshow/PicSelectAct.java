/*
 * Shows a picked picture so the user can confirm it, then hands it back to the caller. onCreate
 * reads the Uri from the "inputUri" extra and the display size. initViews then decodes the picture
 * and turns it upright by its EXIF degree. It writes the turned bitmap back over the same file as
 * JPEG at quality 100 and places it in a DragImageView. OK returns the Uri as "resultUri" with
 * result code 6 unless the rewrite cleared it; Cancel only finishes.
 */
package com.fenvilio.xgm.views.picshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.utils.PhotoTools;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片选择Acitvity
 */
public class PicSelectAct extends Activity implements View.OnClickListener {

	private Uri imageUri;
	private LinearLayout imgLayout;
	private RelativeLayout top_bar_select_pic;
	private TextView textCancel;
	private TextView textOk;

	private DragImageView imageView;
	private ViewTreeObserver viewTreeObserver;

	private int state_height;
	/**
	 * Static, so every instance shares them; each onCreate overwrites them with the current
	 * display size before the layout listener reads them.
	 */
	private static int screenWidth;
	private static int screenHeight;

	int count = 0;
    float originalScale;
    float baseValue;
    long firClick = 0;
    long secClick = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_select);

        imageUri = getIntent().getParcelableExtra("inputUri");
        Log.e("PicSelectAct","getInput-uri:"+imageUri);

		//获得屏幕的宽高
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		
		initViews();
	}

	private void initViews() {

		imgLayout = (LinearLayout) this.findViewById(R.id.img_layout);
		top_bar_select_pic = (RelativeLayout) this.findViewById(R.id.top_bar_select_pic);
		// Alpha runs from 0 to 255, so 179 leaves the top bar about 70% opaque.
		top_bar_select_pic.getBackground().setAlpha(179);
		textCancel = (TextView) this.findViewById(R.id.text_cancel_select_pic);
		textOk = (TextView) this.findViewById(R.id.text_ok_select_pic);
		textCancel.setOnClickListener(this);
		textOk.setOnClickListener(this);

		imageView = new DragImageView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(layoutParams);


		if (imageUri != null) {
			Bitmap imgBitmap = PhotoTools.decodeUriAsBitmap(PicSelectAct.this,
					imageUri, false);
			String urlPath = imageUri.getPath();
			File file = new File(urlPath);
			// The Uri's decoded path is used as a file path. The EXIF rotation in degrees read
			// from that file turns the bitmap upright before it is shown.
			int degree = PhotoTools.readPictureDegree(file.getAbsolutePath());

			Bitmap bm = PhotoTools.rotaingImageView(degree, imgBitmap);
			imageView.setImageBitmap(bm);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// A false return from compress clears imageUri, so OK then finishes without
				// setting a result.
				if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					imageUri = null;
				}
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// Only a failure after the stream opened clears the Uri; if the FileOutputStream
				// constructor throws, fos is still null and the Uri is kept.
				if (fos != null) {
					imageUri = null;
				}
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						imageUri = null;
					}
				}
			}

		}
		
		imgLayout.addView(imageView);
		
		viewTreeObserver = imageView.getViewTreeObserver();

		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						// The listener stays registered and runs on every layout pass, measuring
						// again while state_height is zero. Example: a screen height of 1920 and a
						// frame top of 75 give the view a height of 1845.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
							imageView.setScreen_H(screenHeight
									- state_height);
							imageView.setScreen_W(screenWidth);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_cancel_select_pic:
			finish();
			break;
		case R.id.text_ok_select_pic:
			// When imageUri was cleared no result is set, so the caller gets the activity default,
			// RESULT_CANCELED.
			if (imageUri != null) {
				Intent data = new Intent();
				data.putExtra("resultUri", imageUri);
				setResult(6, data);
			}

			finish();
			break;
		default:
			break;
		}

	}
}
