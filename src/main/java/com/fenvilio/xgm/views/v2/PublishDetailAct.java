/*
 * Screen for composing a market post, with title, detail, an optional price and up to six
 * pictures, which then hands the entered text to PublishContactAct. The "type" value picks the
 * labels and which fields show. dataList drives the picture grid and holds local file paths, http
 * image URLs and a placeholder entry ("first_default" or "camera_default") that draws the add
 * tile. The camera result (routed through PicSelectAct as request 8), the album result (request 7)
 * and deletions all edit dataList and then call addPicToList. addPicToList rebuilds the static
 * files upload list on a background thread from the local paths only.
 */
package com.fenvilio.xgm.views.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.common.AppGlobalInfo;
import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.AppUtil;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.PhotoTools;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.album.AlbumAct;
import com.fenvilio.xgm.views.album.ImageManager2;
import com.fenvilio.xgm.views.picshow.PicSelectAct;
import com.fenvilio.xgm.views.widget.DialogButtonListener;
import com.bravovex.biz.http.FormFile;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 集市--发布新闻页面
 */
public class PublishDetailAct extends Activity implements View.OnClickListener,
		DialogButtonListener {
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * The camera result is not added directly: showImageCamera passes cameraUri to PicSelectAct,
	 * and the picture arrives later as request 8.
	 */
	public static final int REQUEST_CAMERA = 4; // 拍照上传图片
	public static final int REQUEST_PHOTO = 5;
	public static final int SELECT_RESOULT = 6;
	/**
	 * Upload payload rebuilt by addPicToList from the local pictures in dataList. It is static, so
	 * it is shared by every instance of this screen and is rebuilt on every onResume.
	 */
	public static ArrayList<FormFile> files = new ArrayList<FormFile>();
	/** 接收数据 */
	private String type;
	/**
	 * A from value of "Publish" means a new post; any other value means editing, and setData loads
	 * the existing values. old_images is the ";"-joined list of server image names built by
	 * listToString.
	 */
	private String from,old_images;
	private ImageView topbar_back;
	private TextView tv_topbar, tv_price_hint, tv_price_script, tv_pic_script;
	private EditText et_detail, et_price, et_title;
	private LinearLayout layout_price;
	private Button btn_contact;
	private LinearLayout.LayoutParams imgParams;
	private int imgWidth;
	private int imgHeight;
	private GridView gridview;
	private GridImageAdapter gridImageAdapter;
	private ArrayList<String> tDataList;
	/**
	 * Paths or URLs of the chosen pictures. A placeholder entry may follow them and draws the add
	 * tile. The size < 6 checks below keep that tile only while fewer than six pictures are
	 * present; for example, five pictures make six entries and six pictures make six with no tile.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private String detail, title, price,phone,publicity,topic_id;
	private Uri cameraUri; // 拍摄的照片路径
	private Uri resultUri; // 系统返回的照片路径
	private int imgFlag = 0;
	private int addPic = 1;
	private String ImageName;
	private String filepath;
	private String tempPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_detail);
		LDebug.o(this, "onCreate()");
		// 添加activity
		AppGlobalInfo.instance().getActivityList().add(this);
		// The "id" extra carries the post type code ("1" to "5") that initview and getData switch
		// on.
		from = getIntent().getStringExtra("from");
		type = getIntent().getStringExtra("id");

		initview();
		// In the editing flow setData replaces dataList with the intent's "images" list, so the
		// "first_default" entry added by initview is dropped there, and updateGridView2 appends
		// the add tile.
		if (!"Publish".equals(from)) {
			setData();
			updateGridView2();
		}
		// Runs in both flows and merges any picture passed in as "path" or "dataList" extras.
		updateGridView();
	}

	private void initview() {
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
		tv_price_hint = (TextView) findViewById(R.id.pdetail_tv_hint_price); // 我想出
		tv_price_script = (TextView) findViewById(R.id.pdetail_tv_script_price); // 如不输入则默认为面议
		tv_pic_script = (TextView) findViewById(R.id.pdetail_tv_script_pic); // 让“有没有类似你想要的东西照片，传上去吧”
		et_detail = (EditText) findViewById(R.id.pdetail_et_detail);
		et_price = (EditText) findViewById(R.id.pdetail_et_price);
		et_title = (EditText) findViewById(R.id.pdetail_et_title);
		layout_price = (LinearLayout) findViewById(R.id.pdetail_layout_price);
		btn_contact = (Button) findViewById(R.id.pdetail_btn_contact);

		imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// An 80dp square, the same size the grid adapter gives each cell.
		imgWidth = AppUtil.dip2px(80);
		imgHeight = imgWidth;
		imgParams.width = imgWidth;
		imgParams.height = imgHeight;

		gridview = (GridView) findViewById(R.id.pdetail_gridview);
		/**=== 以下部分代码 决定每个栅格的宽高=====*/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Six 100dp columns with 3px spacing fit inside the fixed 630dp width; for example, at
		// density 2 the grid is 1260px and the columns take 6*200+5*3 = 1215px.
		int gridviewWidth = (int) (630 * density);
		int itemWidth = (int) (100 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);

		gridview.setLayoutParams(params); // 设置GridView宽始
		gridview.setColumnWidth(itemWidth); // 设置列宽度
		gridview.setHorizontalSpacing(3); // 设置列间距
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setNumColumns(6); // 设置列数量
		// Starting placeholder so an empty grid still shows one add tile; the adapter and
		// updateGridView remove it once real entries exist.
		dataList.add("first_default");

		gridImageAdapter = new GridImageAdapter();
		gridview.setAdapter(gridImageAdapter);
		initGridViewListener();

		// 1 is wanted-to-buy, 2 is for-sale, 3 is lost, 4 is found, 5 is personal invite. Types 3
		// to 5 hide the price row, so getData never reads a price for them.
		if ("1".equals(type)) { // 求购
			tv_topbar.setText("我求购");
			tv_price_hint.setText("我想出   ¥");
			tv_price_script.setText("如不输入则默认为面议");
			tv_pic_script.setText("有没有类似你想要的东西的照片？传上去吧！");
		} else if ("2".equals(type)) { // 转让
			tv_topbar.setText("我想转让");
			tv_price_hint.setText("我想卖   ¥");
			tv_price_script.setText("如输入“0”则代表只换不卖;如不输入则默认为面议");
			tv_pic_script.setVisibility(View.GONE);
		} else if ("3".equals(type)) { // 寻物启事
			tv_topbar.setText("我丢东西了");
			layout_price.setVisibility(View.GONE);
			tv_pic_script.setText("有没有你心爱之物以前的照片?");
		} else if ("4".equals(type)) { // 失物招领
			tv_topbar.setText("我捡到东西了");
			layout_price.setVisibility(View.GONE);
			tv_pic_script.setText("拍几张照片告诉失主吧！");
		} else if ("5".equals(type)) { // 个人约
			tv_topbar.setText("我想约");
			layout_price.setVisibility(View.GONE);
			tv_pic_script.setText("有没有你约的活动相关照片?传上来吧！");
		}

		topbar_back.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
	}

	// 将View中的数据都给对应变量保存
	private void getData() {
		// Only types 1 and 2 read the price field. For other types price keeps what setData
		// loaded, or stays null on a new post.
		if ("1".equals(type)) { // 求购
			price = et_price.getText().toString();
			if (StringUtil.isStrEmpty(price)) {
				price = "面议";
			}
		} else if ("2".equals(type)) { // 转让
			price = et_price.getText().toString();
			if (StringUtil.isStrEmpty(price)) {
				price = "面议";
			} else if ("0".equals(price)) { // 输入0则只换不卖
				price = "只换不卖";
			}
		}
		// Title and detail are read for every type, because onClick validates both before moving
		// on.
		title = et_title.getText().toString();
		detail = et_detail.getText().toString();
	}

	// 接收数据并添充到View中
	private void setData() {
		// Fields not in the intent stay null; phone, publicity and topic_id are only passed along
		// to PublishContactAct.
		price = getIntent().getStringExtra("price");
		title = getIntent().getStringExtra("title");
		detail = getIntent().getStringExtra("detail");
		dataList = getIntent().getStringArrayListExtra("images");
		phone = getIntent().getStringExtra("phone");
		publicity = getIntent().getStringExtra("publicity");
		topic_id = getIntent().getStringExtra("topic_id");
		
		et_detail.setText(detail);
		// The cursor is moved to the end only for non-empty text, so length() is never called on a
		// null value.
		if (!StringUtil.isStrEmpty(detail)) {
			et_detail.setSelection(detail.length());
		}
		et_price.setText(price);
		if (!StringUtil.isStrEmpty(price)) {
			et_price.setSelection(price.length());
		}
		et_title.setText(title);
		if (!StringUtil.isStrEmpty(title)) {
			et_title.setSelection(title.length());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
		// Runs after onActivityResult on return from a picker. The rebuild runs on its own thread,
		// one rebuild at a time.
		addPicToList();
		LDebug.o(this, "onResume()");
	}

	@Override
	protected void onPause() {
		LDebug.o(this, "onPause()");
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			ViewerUtil.showDialog(this, "确认退出吗？你已填写的信息不能保存哦~", this,
					v.getId());
			break;
		case R.id.pdetail_btn_contact: // 发布信息
			getData();
			// Validation stops at the first empty field with a toast and leaves the screen open.
			if (title.length() == 0) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				break;
			} 
			if (detail.length() == 0) {
				Toast.makeText(this, "详细信息", Toast.LENGTH_SHORT).show();
				break;
			} 
			// Only http entries go into old_images; newly picked local pictures are carried in the
			// static files list instead.
			old_images = listToString(dataList);
			// For-sale posts need a picture. Because a placeholder can take one slot, size > 1
			// means at least one real entry: [a, camera_default] passes, and [camera_default]
			// shows the tip dialog.
			if ("2".equals(type)) { // 转让，size≥1
				if (dataList.size() > 1) {
					Intent intent = new Intent(this, PublishContactAct.class);
					intent.putExtra("topbar_name", tv_topbar.getText());
					intent.putExtra("type", type);
					intent.putExtra("title", title);
					intent.putExtra("price", price);
					intent.putExtra("detail", detail);
					intent.putExtra("from", from);
					intent.putExtra("phone", phone);
					intent.putExtra("publicity", publicity);
					intent.putExtra("topic_id", topic_id);
					intent.putExtra("old_images", old_images);
					startActivity(intent);
				} else {
					ViewerUtil.showTipDialog(this, "传几张宝贝照片吧", false);
				}
				
			} else {
				Intent intent = new Intent(this, PublishContactAct.class);
				intent.putExtra("topbar_name", tv_topbar.getText());
				intent.putExtra("type", type);
				intent.putExtra("title", title);
				intent.putExtra("price", price);
				intent.putExtra("detail", detail);
				intent.putExtra("from", from);
				intent.putExtra("phone", phone);
				intent.putExtra("publicity", publicity);
				intent.putExtra("topic_id", topic_id);
				intent.putExtra("old_images", old_images);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode=", requestCode + "");
		Log.e("requestCode=", requestCode + ",dataList.size=" + dataList.size());

		if (resultCode == RESULT_CANCELED) {
			// Cancel restores the add tile that removeDefaultIcon took out before the album
			// opened. For example, [a] becomes [a, camera_default], and an empty list gets
			// "first_default". A cancelled camera keeps its placeholder, so nothing is added then.
			if (dataList.size() == 0) {
				dataList.add("first_default");
			} else if (dataList.size() < 6
					&& !dataList.get(dataList.size() - 1).contains("default")) {
				dataList.add("camera_default");
			}
			gridImageAdapter.notifyDataSetChanged();
			return;
		} else {
			/** PHOTO_REQUEST_TAKEPHOTO */
			if (requestCode == REQUEST_CAMERA) {
				// cameraUri comes from the field set in setCameraUri, because the camera writes to
				// EXTRA_OUTPUT rather than returning the picture in data.
				showImageCamera(cameraUri);
			}
			/** PHOTO_REQUEST_CUT 系统裁减后的结果 */
			if (requestCode == 8) {
				// PicSelectAct returns the chosen picture as a "resultUri" extra; its encoded path
				// becomes the stored local file path.
				resultUri = data.getParcelableExtra("resultUri");
				Log.e("++requestCode=8,resultUri=", resultUri + "");
				String pathString = resultUri.getEncodedPath();
				Log.e("++requestCode=8,pathString=", pathString + "");
				if (pathString != null) {
					// The last entry is the add tile at the time of the camera tap, so the new
					// picture takes its place and the tile is appended again if room remains.
					dataList.remove(dataList.size() - 1);
					dataList.add(pathString);
					if (dataList.size() < 6) {
						dataList.add("camera_default");
					}
					gridImageAdapter.notifyDataSetChanged();
				}
				addPicToList();
			}
			// The album returns the full selection under "dataList", which replaces the grid
			// contents rather than adding to them.
			if (requestCode == 7) {
				Bundle extras = data.getExtras();
				ArrayList<String> tDataList = (ArrayList<String>) extras
						.getSerializable("dataList");
				Log.e("requestCode=", requestCode + ",tDataList.size="
						+ tDataList.size());
				if (tDataList != null) {
					if (tDataList.size() < 6) {
						tDataList.add("camera_default");
					}
				}
				dataList.clear();
				dataList.addAll(tDataList);
				Log.e("requestCode=", requestCode + ",dataList.size="
						+ dataList.size());
				gridImageAdapter.notifyDataSetChanged();
				addPicToList();
			}
		}
	}
	

	/**
	 * 显示摄像头拍摄下来的图片
	 */
	private void showImageCamera(Uri uri) {
		Log.e("showImage", "input-uri:" + uri + ",cameraUri=" + cameraUri);
		Intent it = new Intent(this, PicSelectAct.class);
		it.putExtra("inputUri", uri);
		startActivityForResult(it, 8);
	}

	/**
	 * 将图片加入到列表中去
	 */
	private void addPicToList() {
		// Runs off the UI thread because each local picture is decoded and encoded to bytes.
		new Thread() {
			public void run() {
				synchronized (PublishDetailAct.class) {
				files.clear();
				if (dataList.size() > 0) {
					for (int i = 0; i < dataList.size(); i++) {
						String path = dataList.get(i);
						// Placeholders are skipped, and http entries are already on the server and
						// are sent by name through old_images, so only local files become uploads.
						if (path.contains("default") || path.contains("http")) {
							path.contains("http");
						} else {
							// Each local file becomes a FormFile under the field name "images"
							// with type image/jpeg, named after the last path segment, for example
							// "/sdcard/x/123cameratemp.jpg" gives "123cameratemp.jpg". A null byte
							// array is skipped.
							Bitmap bitmap = PhotoTools
									.decodeSampledBitmapAsFile(path, 1000);
							byte[] bytedata = PhotoTools
									.Bitmap2Bytes(bitmap);
							String[] data = path.split("/");
							String imgName = data[data.length - 1];
							Log.e("++addPicToList,imgName=", imgName + "");
							if (bytedata != null) {
								files.add(new FormFile(imgName, "images",
										bytedata, "image/jpeg"));
								System.out
										.println("##files.size add ="
												+ files.size() + ",imgFlag="
												+ imgFlag + "data.size="
												+ (bytedata.length / 1024)
												+ "kb");
							}
						}
					}
					Log.e("++addPicToList,files.size=", files.size() + "");
				}
				}
			};
		}.start();

	}
	
	/**
	 * Joins the server image names of the http entries with ";", removing
	 * Constants.BASE_URL+"/images/" and "/thumbnail" from each, and returns null for a null list.
	 * For example, [BASE_URL/images/a/thumbnail, BASE_URL/images/b, camera_default] gives "a;b".
	 */
	public String listToString(List<String> stringList){
		if (stringList != null) {
	        StringBuilder result=new StringBuilder();
	        // flag becomes true after the first list entry whether or not that entry was a URL,
	        // and from then on each URL is preceded by ";".
	        boolean flag=false;
	        for (String string : stringList) {
	            // The loop repeats only while the stripped string still contains "http"; after a
	            // normal strip it runs once.
	            do {
	            if (!flag && string.contains("http")) {
	                string=string.replace(Constants.BASE_URL+"/images/", "").replace("/thumbnail", "");
	                result.append(string);
	            }
	            if (flag && string.contains("http")) {
	                result.append(";");
	                string=string.replace(Constants.BASE_URL+"/images/", "").replace("/thumbnail", "");
	                result.append(string);
	            }
	            flag = true;
	            }while (flag && string.contains("http"));
	            
	        }
	        return result.toString();
	    }else{
	        return null;
	    }
	}
	/**
	 * 获取本地图片
	 */
	protected void selectLocalImage() {
		CharSequence[] items = { "手机相册", "手机拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Both picture sources need mounted external storage. The camera file goes
						// to the cache path, and the album branch is the same in both flows. Item
						// 2 ("取消") does nothing.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {

							if (item == 1) {
								// Must run before the intent is built so that EXTRA_OUTPUT and the
								// later request-4 result both use the same new file.
								setCameraUri();
								Intent intent = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										cameraUri);
								startActivityForResult(intent, REQUEST_CAMERA);

							} else if (item == 0) {
								if ("Publish".equals(from)) {
									// Placeholders are removed so the album gets only real
									// selections; onActivityResult puts the tile back on return or
									// on cancel.
									removeDefaultIcon();
									Intent it = new Intent(
											PublishDetailAct.this,
											AlbumAct.class);
									it.putStringArrayListExtra("selectedDataList",
											dataList);
									startActivityForResult(it, 7);
								} else {
									removeDefaultIcon();
									Intent it = new Intent(
											PublishDetailAct.this,
											AlbumAct.class);
									it.putStringArrayListExtra("selectedDataList",
											dataList);
									startActivityForResult(it, 7);
								}

							}

						} else {
							Toast.makeText(PublishDetailAct.this, "手机没有存储卡！",
									Toast.LENGTH_LONG).show();
						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * The dialog also needs mounted external storage, even though deleting only edits dataList.
	 * After removal the upload list is rebuilt.
	 */
	private void deleteImage(final int pos) {
		CharSequence[] items = { "删除", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("删除图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {

							if (item == 0) {
								dataList.remove(pos);
								// The tile is restored whenever the list no longer ends in a
								// placeholder. For example, deleting one of six pictures leaves
								// five, so "camera_default" is appended.
								if (dataList.size() < 6 && (dataList.isEmpty()
										|| !dataList.get(dataList.size() - 1).contains("default"))) {
									dataList.add("camera_default");
								}
								gridImageAdapter.notifyDataSetChanged();
								addPicToList();
							}
						} else {
							Toast.makeText(PublishDetailAct.this, "手机没有存储卡！",
									Toast.LENGTH_LONG).show();
						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * Removes placeholder entries by index so that only real paths are handed to the album.
	 */
	private void removeDefaultIcon() {
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).contains("default")) {
				dataList.remove(i);
			}
		}
	}

	private void setCameraUri() {
		filepath = Constants.CACHE_STORE_PATH;
		File file = new File(filepath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// A timestamp prefix gives each capture its own file. The empty file is created first so
		// the camera app has a target to write into.
		ImageName = System.currentTimeMillis() + "cameratemp.jpg";
		tempPath = filepath + ImageName;
		File imgFile = new File(tempPath);
		if (!imgFile.exists()) {
			try {
				imgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Kept in a field because the camera result arrives in onActivityResult with no path.
		cameraUri = Uri.fromFile(imgFile);
	}

	/**
	 * 初始化gridview的监听
	 */
	private void initGridViewListener() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("grid.onItemClick.datalist.size="
						+ dataList.size() + ",pos=" + position);
				// A tap opens the picker only on the trailing placeholder while the picture count
				// (size-1) is not six. Any other cell opens the album in the new-post flow or the
				// delete dialog in the editing flow.
				if (dataList.get(position).contains("default")
						&& position == dataList.size() - 1
						&& dataList.size() - 1 != 6) {
					selectLocalImage();
				} else {
					if ("Publish".equals(from)) {
						removeDefaultIcon();
						Intent intent = new Intent(PublishDetailAct.this,
								AlbumAct.class);
						intent.putStringArrayListExtra("selectedDataList",
								dataList);
						startActivityForResult(intent, 7);
					} else { // 删除
						if (dataList.size() < 6) {
							deleteImage(position);
						} else {
							// deleteImage only shows a dialog. It restores the add tile once the
							// chosen entry is actually removed.
							deleteImage(position);
						}
					}
				}
			}
		});
	}

	/**
	 * Editing flow only: adds the add tile after the intent's images are loaded, unless six
	 * entries are already present.
	 */
	private void updateGridView2() {
		if (dataList.size() < 6) {
			dataList.add("camera_default");
		}
		gridImageAdapter.notifyDataSetChanged();
	}

	private void updateGridView() {
		// The previous screen may pass a single "path", a "dataList" list, or neither. The leading
		// "first_default" is removed only when something will be appended. For example,
		// [first_default] with [a, b] becomes [a, b, camera_default].
		Bundle extras = getIntent().getExtras();
		String path = extras.getString("path");
		tDataList = (ArrayList<String>) extras.getSerializable("dataList");
		if ((path != null || tDataList != null) && !dataList.isEmpty()
				&& "first_default".equals(dataList.get(0))) {
			dataList.remove(0);
		}
		if (path != null) {
			dataList.add(path);
			if (dataList.size() < 6) {
				dataList.add("camera_default");
			}
			gridImageAdapter.notifyDataSetChanged();
		}

		if (tDataList != null) {
			for (int i = 0; i < tDataList.size(); i++) {
				dataList.add(tDataList.get(i));
			}
			if (dataList.size() < 6) {
				dataList.add("camera_default");
			}
			gridImageAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void btnOkClicked(Dialog dialog, Integer tag) {
		// The tag is the view id from onClick or the key code from onKeyDown. Both confirmations
		// finish every activity in the global list, including this one, which onCreate registered.
		switch (tag) {
		case R.id.topbar_back: // 点击返回按钮，结束activity
			// 关闭activity
			for (int i = 0; i < AppGlobalInfo.instance().getActivityList()
					.size(); i++) {
				AppGlobalInfo.instance().getActivityList().get(i)
						.finish();
			}
			break;
		// KEYCODE_BACK is the tag onKeyDown passes to the dialog.
		case KeyEvent.KEYCODE_BACK:
			// 关闭activity
			for (int i = 0; i < AppGlobalInfo.instance().getActivityList()
					.size(); i++) {
				AppGlobalInfo.instance().getActivityList().get(i)
						.finish();
			}
			break;
		}

	}

	@Override
	public void btnCancelClicked(Dialog dialog, Integer tag) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is always consumed and needs confirmation through btnOkClicked; other keys keep the
		// default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 监听返回按键
			ViewerUtil
					.showDialog(this, "确认退出吗？你已填写的信息不能保存哦~", this, keyCode);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Renders dataList as 80dp square cells. Placeholder entries show the add-picture icon, and
	 * other entries are loaded by ImageManager2 with that icon as the fallback.
	 */
	public class GridImageAdapter extends BaseAdapter {
		private int screenWidth = getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		int itemSize;

		public GridImageAdapter() {
			itemSize = AppUtil.getInstance().dip2px(80); // 设置每个item的宽高
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built for every call; convertView is not reused.
			ImageView imageview = new ImageView(PublishDetailAct.this);
			imageview.setLayoutParams(new AbsListView.LayoutParams(itemSize,
					itemSize));
			imageview.setPadding(1, 1, 1, 1);
			// Removes the starting placeholder while rendering once other entries exist, which
			// changes dataList during layout. For example, [first_default, a] becomes [a].
			if (dataList.size() > 1
					&& "first_default".equals(dataList.get(0))) {
				dataList.remove(0);
			}

			String path = "camera_default";
			// If that removal leaves the position past the end, the cell falls back to the add
			// icon.
			if (dataList != null && position < dataList.size()) {
				path = dataList.get(position);
			}
			System.out.println("datalist.size=" + dataList.size() + ",pos="
					+ position + ",path=" + path);
			// Both placeholder names draw the same add icon, and any other string is treated as an
			// image path or URL.
			if (path.contains("camera_default")
					|| path.contains("first_default")) {
				imageview.setImageResource(R.drawable.bazaar_icon_add_pic);
			} else {
				System.out.println("!!!default");
				ImageManager2.from(PublishDetailAct.this).displayImage(
						imageview, path, R.drawable.bazaar_icon_add_pic, 100,
						100);
			}
			return imageview;
		}
	}// end-gridadapter
}
