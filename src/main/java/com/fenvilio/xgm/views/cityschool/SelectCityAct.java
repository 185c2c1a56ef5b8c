/*
 * Lets the user pick a school by walking three linked lists: provinces, then the cities of the
 * chosen province, then the schools of the chosen city. onCreate requests the province/city tree
 * once under request id CITY. Each province entry carries its own cities, so picking a province
 * fills the city list locally, while picking a city sends a school request whose reply arrives in
 * bizSuccess. The three adapters read the shared province_pos, city_pos and school_pos fields to
 * highlight the selected row, so each click stores its position before calling
 * notifyDataSetChanged. Picking a school returns its name and id under result code SELECT and
 * finishes.
 */
package com.fenvilio.xgm.views.cityschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizSchoolListModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.SchoolModel;
import com.fenvilio.xgm.net.biz.BizSchool;
import com.fenvilio.xgm.utils.LDebug;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.ViewerUtil;
import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectCityAct extends Activity implements View.OnClickListener, BizResultReceiver {
    /**
     * Starting value for school request ids; schoolRequest begins here and is only ever
     * incremented, so school ids stay apart from CITY.
     */
    private static final int SCHOOL = 10000;
    /**
     * Request id of the single city-tree request; bizSuccess uses it to tell that reply apart from
     * school replies.
     */
    private static final int CITY = 1000;
    private ImageView topbar_back;
    //自定义适配器
    private CityAdapter cityAdapter;
    private ProvinceAdapter provinceAdapter;
    private SchoolAdapter schoolAdapter;
    //定义变量
    private int province_pos = -1;
    private int city_pos = -1;
    private int school_pos = -1;
    /**
     * Id of the newest school request. bizSuccess handles a school reply only when its bizID
     * equals this value, so replies to earlier requests are dropped. Example: clicking city A
     * sends 10001, then clicking city B sends 10002; if A's reply arrives last it carries 10001
     * and is ignored.
     */
    private int schoolRequest = SCHOOL;
    private String schoolName, cityId, schoolId;
    public static int index = 0;
    /**
     * Province entries from the city reply; each entry holds its own cities, reached through
     * getCityList.
     */
    private ArrayList<CityModel> cityList = new ArrayList<CityModel>();
    private ArrayList<SchoolModel> schoolList = new ArrayList<SchoolModel>();

    private ListView lv_province, lv_city, lv_school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initview looks up the views, and initview must run before
        // getCityList, because the reply fills lv_province.
        setContentView(R.layout.activity_city);
        initview();
        getCityList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    private void initview() {
        topbar_back = (ImageView) findViewById(R.id.school_img_back);
        topbar_back.setOnClickListener(this);
        lv_province = (ListView) findViewById(R.id.listview_province);
        lv_city = (ListView) findViewById(R.id.listview_city);
        lv_school = (ListView) findViewById(R.id.listview_school);
        //设置单选模式
        lv_city.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_province.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_school.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stored before notifyDataSetChanged so ProvinceAdapter.getView sees the new
                // selection when the rows redraw.
                province_pos = position;
                provinceAdapter.notifyDataSetChanged();
                System.out.println("当前位置province----" + position);
                ArrayList<CityModel> list = provinceAdapter.school_list.get(position)
                        .getCityList();
                // When the chosen province has no cities, only the highlight moves; the city and
                // school lists keep what they showed before.
                if (list.size() > 0) {
                    if (parent.getId() == lv_province.getId()) {
                        cityAdapter = new CityAdapter(list, SelectCityAct.this, "", "");
                        lv_city.setAdapter(cityAdapter);
                        // A new province resets the lower levels: no city or school is highlighted
                        // and the school list is cleared. schoolRequest is also bumped, so a
                        // school reply still in flight for the previous city no longer matches and
                        // cannot refill the cleared list.
                        city_pos = -1;
                        school_pos = -1;
                        schoolRequest++;
                        lv_school.setAdapter(null);
                    }
                }
            }
        });
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                city_pos = position;
                cityAdapter.notifyDataSetChanged();
                System.out.println("当前位置city----" + position);
                // The id comes from the current cityAdapter, which belongs to the most recently
                // chosen province; getSchoolList sends it to the server.
                cityId = cityAdapter.school_list.get(position).getId();
                getSchoolList();
            }
        });
        lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                school_pos = position;
                schoolAdapter.notifyDataSetChanged();
                schoolName = schoolAdapter.school_list.get(position).getSchoolName();
                System.out.println("当前位置school----" + schoolName);
                Intent it = new Intent();
                // The caller reads "school" and "schoolId" from the result intent; the result code
                // is SELECT (1).
                it.putExtra("school", schoolName);
                it.putExtra("schoolId", schoolAdapter.school_list.get(position).getSchoolId());
                setResult(SELECT, it);
                finish();
            }
        });
    }

    /**
     * @description 获取城市列表
     */
    private void getCityList() {
        // The token comes from the current user. The reply is routed back to this activity's
        // bizSuccess with bizID CITY.
        String token = CurrentUserInfo.getUserInfo().getToken();
        BizCity biz = new BizCity(this, CITY, null);
        biz.getCity(token);
    }

    /*
     * @description 获取学校列表
     */
    private void getSchoolList() {
        // The reply comes back through bizSuccess with the bizID of this request. Every city click
        // sends a new request with a new id.
        String token = CurrentUserInfo.getUserInfo().getToken();
        // Incrementing before the request is built makes the field and the sent id equal when the
        // reply is checked.
        schoolRequest++;
        BizSchool biz = new BizSchool(this, schoolRequest, null);
        biz.getSchoolsByCity(token, cityId);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener; it closes the screen without setting a
        // result.
        switch (v.getId()) {
            case R.id.school_img_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Result code passed to setResult when a school is chosen.
     */
    protected static final int SELECT = 1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void bizStarted(final int bizID) {
        LDebug.o(this,
                "========> get school START!! <<<<<");
    }

    @Override
    public void bizSuccess(final int bizID, BizModel model) {
        LDebug.o(this,
                "========> get school connect success!! <<<<<");
        // A reply whose bizID is neither CITY nor the current schoolRequest, such as one for an
        // earlier city, matches neither branch and is ignored.
        if (bizID == CITY) {
            BizCityListModel schoolListModel = (BizCityListModel) model;

            // An empty error code means success; otherwise the dialog shows the error code, the
            // message and the request joined together.
            if (StringUtil.isStrEmpty(schoolListModel.getErrorCode())) {

                cityList = schoolListModel.getCityList();

                // The city and school lists stay empty until a province and then a city are
                // clicked.
                provinceAdapter = new ProvinceAdapter(cityList, this, "", "");
                lv_province.setAdapter(provinceAdapter);

            } else {
                ViewerUtil.showTipDialog(this,
                        "获取城市列表失败" + schoolListModel.getErrorCode()
                                + schoolListModel.getError() + schoolListModel.getRequest(),
                        false);
            }
        } else if (bizID == schoolRequest) {
            BizSchoolListModel schoolListModel = (BizSchoolListModel) model;

            if (StringUtil.isStrEmpty(schoolListModel.getErrorCode())) {

                schoolList = schoolListModel.getSchoolArrayList();

                // Each reply gets a fresh adapter bound to the newly received list.
                schoolAdapter = new SchoolAdapter(schoolList, this, "", "");
                lv_school.setAdapter(schoolAdapter);

            } else {
                ViewerUtil.showTipDialog(this,
                        "获取学校失败" + schoolListModel.getErrorCode()
                                + schoolListModel.getError() + schoolListModel.getRequest(),
                        false);
            }
        }

    }

    @Override
    public void bizFailed(final int bizID, BizHSCErrorModel error) {
        LDebug.o(this,
                "========> get school connect failed!! <<<<<");

        // Neither this handler nor connectError checks bizID, so the same dialog appears whether
        // the city request or a school request failed.
        ViewerUtil.showTipDialog(this, error.getStatusCode() + error.getMsg(), true);
    }

    @Override
    public void connectError(int bizID, ConnError error) {
        LDebug.o(this,
                "========> ConnectionError !!");
        ViewerUtil.showTipDialog(this, "网络连接错误！", true);

    }

    /**
     * Labels each row with getCity of a top-level entry. The row at province_pos is red with the
     * check image visible; every other row is black with the image hidden.
     */
    class ProvinceAdapter extends BaseAdapter {
        ArrayList<CityModel> school_list = new ArrayList<CityModel>();
        Context context;
        private String from;
        LayoutInflater inflater;
        private String uu;

        public ProvinceAdapter(ArrayList<CityModel> list, Context context, String from, String uu) {
            this.school_list = list;
            this.context = context;
            this.from = from;
            inflater = LayoutInflater.from(context);
            this.uu = uu;
        }

        @Override
        public int getCount() {
            return school_list.size();
        }

        @Override
        public Object getItem(int position) {
            return school_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: a row is inflated and its views cached in a Holder tag only when
         * convertView is null. Both branches of the colour check set colour and visibility,
         * because a recycled row may still carry the highlight from another position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_city_list, null);
                holder.tv_school = (TextView) convertView.findViewById(R.id.school_item_tv_school);
                holder.img_select = (ImageView) convertView.findViewById(R.id.school_item_img_selected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_school.setText(school_list.get(position).getCity());
            if (position == province_pos) {
                holder.img_select.setVisibility(View.VISIBLE);
                holder.tv_school.setTextColor(Color.RED);
                LDebug.o(this, "========>province 666666666666 <<<<<");
            } else {
                holder.tv_school.setTextColor(Color.BLACK);
                LDebug.o(this, "========>province 77777777777 <<<<<");
                holder.img_select.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class Holder {
            TextView tv_school;
            ImageView img_select;
        }
    }

    /**
     * Cities of the chosen province, highlighted by city_pos; lv_city's listener reads the city id
     * from school_list at the clicked position.
     */
    class CityAdapter extends BaseAdapter {
        ArrayList<CityModel> school_list = new ArrayList<CityModel>();
        Context context;
        private String from;
        LayoutInflater inflater;
        private String uu;

        public CityAdapter(ArrayList<CityModel> list, Context context, String from, String uu) {
            this.school_list = list;
            this.context = context;
            this.from = from;
            inflater = LayoutInflater.from(context);
            this.uu = uu;
        }

        @Override
        public int getCount() {
            return school_list.size();
        }

        @Override
        public Object getItem(int position) {
            return school_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_city_list, null);
                holder.tv_school = (TextView) convertView.findViewById(R.id.school_item_tv_school);
                holder.img_select = (ImageView) convertView.findViewById(R.id.school_item_img_selected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_school.setText(school_list.get(position).getCity());
            if (position == city_pos) {
                holder.tv_school.setTextColor(Color.RED);
                holder.img_select.setVisibility(View.VISIBLE);
                LDebug.o(this, "========>city 666666666666 <<<<<");
            } else {
                holder.tv_school.setTextColor(Color.BLACK);
                LDebug.o(this, "========>city 77777777777 <<<<<");
                holder.img_select.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class Holder {
            TextView tv_school;
            ImageView img_select;
        }
    }

    /**
     * Schools of the chosen city, labelled by getSchoolName and highlighted by school_pos;
     * lv_school's listener reads the name and id from school_list at the clicked position.
     */
    class SchoolAdapter extends BaseAdapter {
        ArrayList<SchoolModel> school_list = new ArrayList<SchoolModel>();
        Context context;
        private String from;
        LayoutInflater inflater;
        private String uu;


        public SchoolAdapter(ArrayList<SchoolModel> list, Context context, String from, String uu) {
            this.school_list = list;
            this.context = context;
            this.from = from;
            inflater = LayoutInflater.from(context);
            this.uu = uu;
        }

        @Override
        public int getCount() {
            return school_list.size();
        }

        @Override
        public Object getItem(int position) {
            return school_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_city_list, null);
                holder.tv_school = (TextView) convertView.findViewById(R.id.school_item_tv_school);
                holder.img_select = (ImageView) convertView.findViewById(R.id.school_item_img_selected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_school.setText(school_list.get(position).getSchoolName());
            if (position == school_pos) {
                holder.tv_school.setTextColor(Color.RED);
                holder.img_select.setVisibility(View.VISIBLE);
                LDebug.o(this, "==>school 666666666666 <");
            } else {
                holder.tv_school.setTextColor(Color.BLACK);
                LDebug.o(this, "==>school 77777777777 <");
                holder.img_select.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class Holder {
            TextView tv_school;
            ImageView img_select;
        }
    }


}
