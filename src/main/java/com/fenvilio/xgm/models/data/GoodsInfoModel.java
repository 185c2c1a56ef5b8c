package com.fenvilio.xgm.models.data;

import com.fenvilio.xgm.common.Constants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A prize (goods or coupon) of a lottery award. The image getters return absolute URLs.
 */
public class GoodsInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String image;
	private String community_logo;
	private String sponsor_logo;

	public GoodsInfoModel() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCommunity_logo() {
		return community_logo;
	}

	public void setCommunity_logo(String community_logo) {
		this.community_logo = community_logo;
	}

	public String getSponsor_logo() {
		return sponsor_logo;
	}

	public void setSponsor_logo(String sponsor_logo) {
		this.sponsor_logo = sponsor_logo;
	}

	/**
	 * Only keys that are present and not JSON null are copied. "g.png" gives BASE_URL + "g.png"
	 * for the image and BASE_URL + "g.png/thumbnail" for the two logos.
	 */
	public void parsJson(JSONObject j) throws JSONException {
		if (!j.isNull("title")) {
			setTitle(j.getString("title"));
		}
		if (!j.isNull("image")) {
			setImage(Constants.BASE_URL + j.getString("image"));
		}
		if (!j.isNull("community_logo")) {
			setCommunity_logo(Constants.BASE_URL + j.getString("community_logo") + "/thumbnail");
		}
		if (!j.isNull("sponsor_logo")) {
			setSponsor_logo(Constants.BASE_URL + j.getString("sponsor_logo") + "/thumbnail");
		}
	}

}
