/*
 * Holds one award record from JSON, together with the goods, coupons and users attached to it.
 * Callers create an instance and call parsJson. It copies each present scalar key into the String
 * field of the same name, then fills the three lists and the single user from nested arrays and
 * objects. The lists start empty, so their getters return a list rather than null unless a setter
 * has replaced it.
 */
package com.fenvilio.xgm.models.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAwardsModel implements Serializable {

    private static final long serialVersionUID = 2113799498472324909L;
    private String id;//    id, integer,抽奖规则ID
    private String lottery_plugin_id;//    lottery_plugin_id, integer, 教学ID
    private String name;//    name, string, 奖品名称(该字段已无效)
    private String scope_id;//    scope_id, string, 值例如:1(class_id)
    private String total;//    total, integer, 奖品数量
    private String create_time;//    create_time, datetime, 创建时间
    private String update_time;//    update_time, datetime, 最后更新时间
    private String update_user_id;//    update_user_id, int, 更新用户ID
    private String activity_id;//    activity_id, integer, 活动ID
    private String awards_id;//    awards_id, integer, 奖励ID
    private String code;//    code, string, 兑换码，9位范围／000000000
    private String exchange_end_time;//    exchange_end_time, datetime, 兑换截止时间
    private String prize_type;//    prize_type, string, 奖品类型:COUPON：优惠券;GOODS：物品FUNC：功能

    private List<GoodsInfoModel> goodsInfoList = new ArrayList<>();//必须返回空对象
    /**
     * Stays null unless the parsed JSON has a non-null user key; parsJson then replaces it with a
     * new UserModel.
     */
    private UserModel user;//不一定返回此参数
    /**
     * Emptied and refilled on each parsJson call that finds win_users, unlike goodsInfoList and
     * couponsList, which are only appended to.
     */
    private List<UserModel> winUserList = new ArrayList<>();
    private List<CouponsModel> couponsList = new ArrayList<>();             //代金券列表

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getExchange_end_time() {
        return exchange_end_time;
    }

    public void setExchange_end_time(String exchange_end_time) {
        this.exchange_end_time = exchange_end_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLottery_plugin_id() {
        return lottery_plugin_id;
    }

    public void setLottery_plugin_id(String lottery_plugin_id) {
        this.lottery_plugin_id = lottery_plugin_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScope_id() {
        return scope_id;
    }

    public void setScope_id(String scope_id) {
        this.scope_id = scope_id;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getUpdate_user_id() {
        return update_user_id;
    }

    public void setUpdate_user_id(String update_user_id) {
        this.update_user_id = update_user_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getAwards_id() {
        return awards_id;
    }

    public void setAwards_id(String awards_id) {
        this.awards_id = awards_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrize_type() {
        return prize_type;
    }

    public void setPrize_type(String prize_type) {
        this.prize_type = prize_type;
    }

    /**
     * Returns the field itself, so changes the caller makes to the list show up in this model.
     */
    public List<GoodsInfoModel> getGoodsInfoList() {
        return goodsInfoList;
    }

    public void setGoodsInfoList(List<GoodsInfoModel> goodsInfoList) {
        this.goodsInfoList = goodsInfoList;
    }

    public List<UserModel> getWinUserList() {
        return winUserList;
    }

    public void setWinUserList(List<UserModel> winUserList) {
        this.winUserList = winUserList;
    }

    public List<CouponsModel> getCouponsList() {
        return couponsList;
    }

    public void setCouponsList(List<CouponsModel> couponsList) {
        this.couponsList = couponsList;
    }

    /**
     * 解析JSON
     *
     * @param j
     * @throws JSONException
     */
    public void parsJson(JSONObject j) throws JSONException {
        // Each scalar key is read only when present and not JSON null, so a missing key leaves the
        // field at its previous value rather than clearing it. If a nested key holds the wrong
        // type, getJSONArray or getJSONObject throws JSONException and the fields already set stay
        // set.
        if (!j.isNull("create_time")) {
            setCreate_time(j.getString("create_time"));
        }
        if (!j.isNull("exchange_end_time")) {
            setExchange_end_time(j.getString("exchange_end_time"));
        }
        if (!j.isNull("id")) {
            setId(j.getString("id"));
        }
        if (!j.isNull("lottery_plugin_id")) {
            setLottery_plugin_id(j.getString("lottery_plugin_id"));
        }
        if (!j.isNull("name")) {
            setName(j.getString("name"));
        }
        if (!j.isNull("scope_id")) {
            setScope_id(j.getString("scope_id"));
        }
        if (!j.isNull("total")) {
            setTotal(j.getString("total"));
        }
        if (!j.isNull("update_time")) {
            setUpdate_time(j.getString("update_time"));
        }
        if (!j.isNull("update_user_id")) {
            setUpdate_user_id(j.getString("update_user_id"));
        }
        if (!j.isNull("activity_id")) {
            setActivity_id(j.getString("activity_id"));
        }
        if (!j.isNull("awards_id")) {
            setAwards_id(j.getString("awards_id"));
        }
        if (!j.isNull("code")) {
            setCode(j.getString("code"));
        }
        if (!j.isNull("prize_type")) {
            setPrize_type(j.getString("prize_type"));
        }


        /**
         * 商品
         */
        JSONArray jsonArray;
        JSONObject jObject;
        int i;
        // Each goods element becomes a GoodsInfoModel appended to goodsInfoList. Nothing clears
        // the list first, so parsing a second object into the same instance adds its goods after
        // the first ones.
        if (!j.isNull("goods")) {
            jsonArray = j.getJSONArray("goods");
            // getJSONObject(i) throws if an element is not an object, ending the loop with the
            // earlier goods already added.
            for (i = 0; i < jsonArray.length(); i++) {
                GoodsInfoModel goodsInfoModel = new GoodsInfoModel();
                goodsInfoModel.parsJson(jsonArray.getJSONObject(i));
                goodsInfoList.add(goodsInfoModel);
            }
        }
        /**
         * 中奖用户
         */
        if (!j.isNull("win_users")) {
            jsonArray = j.getJSONArray("win_users");
            // Cleared here so the winner list holds only the winners from this JSON.
            winUserList.clear();
            for (i = 0; i < jsonArray.length(); i++) {
                jObject = jsonArray.getJSONObject(i);
                // Each win_users element wraps the user in a user key. Elements without it are
                // skipped, so [{"user":{...}},{}] yields one winner and the list can be shorter
                // than the array.
                if (!jObject.isNull("user")) {
                    UserModel userModel = new UserModel();
                    userModel.parsJson(jObject.getJSONObject("user"));
                    winUserList.add(userModel);
                }
            }
        }

        /**
         * 代金券
         */
        if (!j.isNull("coupons")) {
            // Coupons are appended the same way as goods, with no clearing.
            JSONArray array = j.getJSONArray("coupons");
            for (int z = 0; z < array.length(); z++) {
                CouponsModel couponsModel = new CouponsModel();
                couponsModel.parsJson(array.getJSONObject(z));
                couponsList.add(couponsModel);
            }
        }
        /**
         * 中奖人
         */
        if (!j.isNull("user")) {
            // Replaces any earlier user with a fresh model built from this JSON.
            user = new UserModel();
            user.parsJson(j.getJSONObject("user"));
        }
    }
}
