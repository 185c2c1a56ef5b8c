package com.fenvilio.xgm.views.cityschool;

import com.fenvilio.xgm.common.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of the geography list. At the top level it is a province whose getCity gives the
 * province name and getCityList its cities; a city's id is the geography id used to list its
 * universities.
 */
public class CityModel {
	private String id;
	private String city;
	private ArrayList<CityModel> cityList = new ArrayList<CityModel>();

	public CityModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public ArrayList<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<CityModel> cityList) {
		this.cityList = cityList;
	}

	/**
	 * Reads id, city and, for a province, its "city_list" children. Only keys that are
	 * present and not JSON null are copied.
	 */
	public void parsJson(JSONObject j) throws JSONException {
		if (!j.isNull(Constants.K_G_ID)) {
			setId(j.getString(Constants.K_G_ID));
		}
		if (!j.isNull(Constants.K_G_CITY)) {
			setCity(j.getString(Constants.K_G_CITY));
		}
		if (!j.isNull(Constants.K_G_CITY_LIST)) {
			JSONArray children = j.getJSONArray(Constants.K_G_CITY_LIST);
			for (int i = 0; i < children.length(); i++) {
				CityModel child = new CityModel();
				child.parsJson(children.getJSONObject(i));
				cityList.add(child);
			}
		}
	}

}
