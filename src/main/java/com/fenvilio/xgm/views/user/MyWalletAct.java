package com.fenvilio.xgm.views.user;

/**
 * 钱包：电子票(MyTicketAct)、优惠券(ExpiryAct2)两个标签页；MyTicketAct隐藏了自己的顶栏，ExpiryAct2没有顶栏，顶栏和返回键在宿主。
 */
public class MyWalletAct extends TwoTabHostAct {

	public MyWalletAct() {
		super("钱包", new String[] { "ticket", "expiry" },
				new String[] { "电子票", "优惠券" }, new Class<?>[] { MyTicketAct.class, ExpiryAct2.class });
	}
}
