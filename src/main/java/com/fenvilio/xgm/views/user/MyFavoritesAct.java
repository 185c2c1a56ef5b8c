package com.fenvilio.xgm.views.user;

/**
 * 我的收藏：活动(ActCollectActivity)、发现(MyFavorite2Act)两个标签页；两个页面没有自己的顶栏，顶栏和返回键在宿主。
 */
public class MyFavoritesAct extends TwoTabHostAct {

	public MyFavoritesAct() {
		super("我的收藏", new String[] { "act", "bazaar" },
				new String[] { "活动", "发现" }, new Class<?>[] { ActCollectActivity.class, MyFavorite2Act.class });
	}
}
