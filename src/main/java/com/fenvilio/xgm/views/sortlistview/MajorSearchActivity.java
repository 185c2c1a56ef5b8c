/*
 * Lets the user pick a major from a list read from the bundled "major" asset, then returns the
 * chosen value to the activity that started it. initview loads and sorts the list once into
 * majorList and binds MajorAdapter, and every edit of the keyword box runs filterData2, which
 * builds a filtered, sorted list from majorList and hands it to that adapter. A tap finishes with
 * result code REGMAJOR and the tapped item's getA() value. The BizResultReceiver callbacks dismiss
 * the shared progress dialog, and a successful non-empty response replaces the list's adapter with
 * SearchAdapter over actList.
 */
package com.fenvilio.xgm.views.sortlistview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizActListModel;
import com.fenvilio.xgm.models.data.ActivityModel;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.fenvilio.xgm.views.user.RegUInfoActivity;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MajorSearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BizResultReceiver {
	private static final int INIT_DATA = 1;
	/**
	 * Result code handed back with the picked major in onItemClick.
	 */
	private static final int REGMAJOR = 8;
	private EditText et_keyword;
	private ImageView topbar_back;
	private Button bt_search;
	private ListView listview;
	private String keyword;
	/**
	 * Holds every parsed major in pinyin order; filterData2 always filters from this full list,
	 * never from the list currently shown.
	 */
	private List<MajorModel> majorList = new ArrayList<MajorModel>();
	private MajorAdapter adapter;
	private SearchAdapter adapter1;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private ProgressDialog pd;
	/**
	 * Filled only by bizSuccess; SearchAdapter reads it, so it must be set before that adapter is
	 * attached.
	 */
	private List<ActivityModel> actList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_major_search);
		initview();
		// Shared by bizSuccess, bizFailed and connectError, each of which dismisses it first.
		pd = ViewerUtil
				.getProgressDialog(this, "搜索美好的事情，需要的是耐心");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initview() {
		et_keyword = (EditText) findViewById(R.id.search_et_key);
		topbar_back = (ImageView) findViewById(R.id.search_img_back);
		bt_search = (Button) findViewById(R.id.search_bt_search);
		listview = (ListView) findViewById(R.id.search_listview);
		listview.setOnItemClickListener(this);
		topbar_back.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		// The button is relabelled, and onClick treats it as a clear action rather than a search.
		bt_search.setText("清空");
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// filledData2 also assigns majorList itself; this line then replaces it with the returned
		// list, which holds the same objects, and sorts it in place so the first display is
		// already in order.
		majorList = filledData2("major");
		Collections.sort(majorList, pinyinComparator);
		adapter = new MajorAdapter(this, majorList);
		listview.setAdapter(adapter);
		et_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, including the clear done in onClick, so emptying the box
				// restores the full list.
				filterData2(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private List<MajorModel> filledData2(String fileName) {
		List<MajorModel> mSortList = new ArrayList<MajorModel>();
		try {
			// A JSON failure, including the empty string returned after a failed asset read,
			// leaves majorList at its previous value, an empty list on the first call, so the
			// result is empty instead of an exception.
			majorList = jsonToList(getLocalJson(fileName));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < majorList.size(); i++) {
			MajorModel major = majorList.get(i);
			major.setName(majorList.get(i).getA());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(majorList.get(i).getA());
			// The first pinyin character, upper-cased, becomes the section letter; getSelling must
			// return a non-empty string or substring(0, 1) throws. Example: pinyin "abc" gives
			// "A", while pinyin starting with "1" fails the [A-Z] test and gives "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				major.setSortLetters(sortString.toUpperCase());
			} else {
				major.setSortLetters("#");
			}
			mSortList.add(major);
		}
		return mSortList;
	}

	private void filterData2(String filterStr) {
		List<MajorModel> filterDataList = new ArrayList<MajorModel>();
		// With an empty filter the full majorList itself is passed on and sorted in place, not a
		// copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDataList = majorList;
		} else {
			filterDataList.clear();
			for (MajorModel majorModel : majorList) {
				// The getA() prefix test runs only when every character of the filter is in the
				// CJK range, because matches() must cover the whole string; getC() and getB() are
				// prefix-tested for any filter. A major that passes more than one test is added once.
				Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
				Matcher m = p.matcher(filterStr);
				if (m.matches() && majorModel.getA().startsWith(filterStr)
						|| majorModel.getC().startsWith(filterStr.toString())
						|| majorModel.getB().startsWith(filterStr.toString())) {
					filterDataList.add(majorModel);
				}
			}
		}
		// Sorting after filtering keeps the results in the same pinyin order as the full list.
		Collections.sort(filterDataList, pinyinComparator);
		adapter.updateListView(filterDataList);
	}

	/**
	 * Lines are joined with no separator, so line breaks are dropped; a read failure is printed
	 * and whatever text was read so far, possibly empty, is returned, and jsonToList throws if
	 * that is not a complete array.
	 */
	private String getLocalJson(String fileName) {
		StringBuilder sb = new StringBuilder();
		AssetManager am = getAssets();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(
					am.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the asset stream whether or not reading failed.
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Expects a top-level JSON array of objects; each element goes through MajorModel.parsJson,
	 * and a non-object element or malformed text throws JSONException back to filledData2.
	 */
	private List<MajorModel> jsonToList(String str) throws JSONException {
		List<MajorModel> list = new ArrayList<MajorModel>();
		JSONArray array = new JSONArray(str);
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject object = array.getJSONObject(i);
			MajorModel majorModel = new MajorModel();
			majorModel.parsJson(object);
			list.add(majorModel);
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_img_back:
			finish();
			break;
		case R.id.search_bt_search:
			// Setting empty text fires onTextChanged, which rebuilds the full list through
			// filterData2 before notifyDataSetChanged refreshes the view.
			et_keyword.setText("");
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the item from MajorAdapter at the tapped position and returns its getA() value
		// under the "major" extra with result code REGMAJOR, then closes.
		Intent intent = new Intent(this, RegUInfoActivity.class);
		intent.putExtra("major", ((MajorModel) adapter.getItem(position))
				.getA());
		setResult(REGMAJOR, intent);
		finish();
	}

	@Override
	public void bizStarted(int bizID) {

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		// The cast requires every response delivered here to be a BizActListModel.
		BizActListModel actListModel = (BizActListModel) model;
		pd.dismiss();
		// An empty error code means success; an empty actList leaves the current adapter in place,
		// otherwise the list switches to showing activity titles.
		if (StringUtil.isStrEmpty(actListModel.getErrorCode())) {
			actList = actListModel.getActArrayList();
			if (actList.size() == 0) {
			} else {
				adapter1 = new SearchAdapter();
				listview.setAdapter(adapter1);
			}
		} else {
			// Error code, error text and request are joined without separators into one message.
			ViewerUtil.showTipDialog(getApplicationContext(), "请求失败，原因："
					+ actListModel.getErrorCode() + actListModel.getError()
					+ actListModel.getRequest(), false);
		}
	}

	/**
	 * Caches the title view per row so getView skips findViewById on recycled rows.
	 */
	private class Holder {
		TextView tv_title;
	}

	public class SearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return actList.size();
		}

		@Override
		public Object getItem(int position) {
			return actList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates item_search only when no recycled view is given, otherwise reuses the Holder
		 * stored in the view's tag, then sets the title for this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			ActivityModel act = actList.get(position);
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(MajorSearchActivity.this)
						.inflate(R.layout.item_search, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.item_search_tv_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_title.setText(act.getTitle());
			return convertView;
		}
	}

	@Override
	public void bizFailed(int bizID, BizHSCErrorModel error) {
		pd.dismiss();
		// Status code and message are appended with no separator between them.
		ViewerUtil.showTipDialog(
				this,
				new StringBuilder().append(error.getStatusCode())
						.append(error.getMsg()).toString(), false);

	}

	@Override
	public void connectError(int bizID, ConnError error) {
		pd.dismiss();
		ViewerUtil.showTipDialog(this, "网络连接错误", false);
	}
}
