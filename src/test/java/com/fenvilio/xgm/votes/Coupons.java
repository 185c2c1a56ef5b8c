package com.fenvilio.xgm.votes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.GoodsAwardsModel;
import com.fenvilio.xgm.tickets.Tickets;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.ExpiryAct2;
import com.fenvilio.xgm.views.user.FunctionAct;
import com.fenvilio.xgm.views.user.MyWalletAct;
import com.fenvilio.xgm.views.user.UserHomeAct;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The coupon tab of the wallet, a coupon's page and the exchange desk's scanner. */
final class Coupons {
    private Coupons() {
    }

    /** The wallet as the user centre's "钱包" row opens it, switched to its coupon tab, once loaded. */
    static ExpiryAct2 open() {
        MyWalletAct wallet = TestSupport.open(fromUserCentre(R.id.user_home_layout_ticket));
        wallet.findViewById(R.id.two_tab_tv_right).performClick();
        final ExpiryAct2 coupons = (ExpiryAct2) wallet.getLocalActivityManager().getActivity("expiry");
        TestSupport.waitFor(() -> list(coupons).getAdapter() != null);
        return coupons;
    }

    /** Taps a row of the user centre (MainAct's third tab) and returns the intent it starts. */
    static Intent fromUserCentre(int row) {
        MainAct main = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), MainAct.class).putExtra("index", 2));
        UserHomeAct home = (UserHomeAct) main.getLocalActivityManager().getActivity("me");
        home.findViewById(row).performClick();
        return TestSupport.nextStarted(home);
    }

    static ListView list(Activity coupons) {
        return (ListView) coupons.findViewById(R.id.expiry_listview);
    }

    /** Position of the prize with this code in the list. */
    static int position(ExpiryAct2 coupons, String code) {
        ListView list = list(coupons);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((GoodsAwardsModel) list.getAdapter().getItem(i)).getCode())) {
                return i;
            }
        }
        throw new AssertionError("no prize " + code);
    }

    static View row(ExpiryAct2 coupons, String code) {
        ListView list = list(coupons);
        return list.getAdapter().getView(position(coupons, code), null, list);
    }

    /** The state badge of a row: null when hidden, else the drawable it shows. */
    static Integer badge(View row) {
        View section = row.findViewById(R.id.item_expiry_img_section);
        if (section.getVisibility() != View.VISIBLE) {
            return null;
        }
        return Shadows.shadowOf(section.getBackground()).getCreatedFromResId();
    }

    /** Taps a prize's row and returns the page it opens. */
    static Intent tap(ExpiryAct2 coupons, String code) {
        ListView list = list(coupons);
        int pos = position(coupons, code);
        list.performItemClick(row(coupons, code), pos, pos);
        return TestSupport.nextStarted(coupons);
    }

    /** The QR bitmap a coupon's page shows, or null. */
    static Bitmap qr(Activity page) {
        ImageView code = (ImageView) page.findViewById(R.id.expiry_img_code);
        if (code.getVisibility() != View.VISIBLE || !(code.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        return ((BitmapDrawable) code.getDrawable()).getBitmap();
    }

    /** The scanner as the exchange desk opens it: user centre's functions, 兑奖, the lottery's password. */
    static CaptureActivity desk(String password) {
        FunctionAct functions = TestSupport.open(fromUserCentre(R.id.user_home_layout_function));
        functions.findViewById(R.id.function_layout_duijiang).performClick();
        final Activity login = TestSupport.open(TestSupport.nextStarted(functions));
        ((TextView) login.findViewById(R.id.ticketlogin_et_pwd)).setText(password);
        login.findViewById(R.id.ticketlogin_bt_login).performClick();
        TestSupport.waitFor(() -> login.isFinishing());
        return TestSupport.open(TestSupport.nextStarted(login));
    }

    /** Holds a picture before the desk's scanner and waits for its answer. */
    static String scan(CaptureActivity capture, Bitmap picture) {
        Tickets.show(capture, picture);
        return Tickets.result(capture, "兑奖");
    }
}
