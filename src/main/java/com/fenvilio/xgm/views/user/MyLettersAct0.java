package com.fenvilio.xgm.views.user;

/**
 * 私信：社团私信(MyLettersAct)、发现私信(MyLettersAct2)两个标签页；两个页面有自己的顶栏（返回、清空），所以不显示宿主的顶栏。
 */
public class MyLettersAct0 extends TwoTabHostAct {

	public MyLettersAct0() {
		super(null, new String[] { "community", "bazaar" },
				new String[] { "社团私信", "发现私信" }, new Class<?>[] { MyLettersAct.class, MyLettersAct2.class });
	}
}
