/*
 * Menu screen with a back arrow and three entries that open CaptureActivity (with extra "from" set
 * to "sao"), TicketLoginAct and ExchangeLoginAct.
 */
package com.fenvilio.xgm.views.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;

public class FunctionAct extends Activity implements View.OnClickListener {

    private ImageView topbar_back;
    private TextView tv_topbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        initview();
    }

    /**
     * All four clickable views use this activity as listener and onClick picks the action by view
     * id, so a new entry needs a listener call here and a case there.
     */
    private void initview() {
        tv_topbar = (TextView) findViewById(R.id.topbar_tv_user);
        topbar_back = (ImageView) findViewById(R.id.topbar_back);

        tv_topbar.setText("功能");
        topbar_back.setOnClickListener(this);
        findViewById(R.id.function_layout_richscan).setOnClickListener(this);
        findViewById(R.id.function_layout_ticket).setOnClickListener(this);
        findViewById(R.id.function_layout_duijiang).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                this.finish();
                break;
            case R.id.function_layout_richscan:
                // The "from" extra is passed to CaptureActivity with the value "sao".
                startActivity(new Intent(this,CaptureActivity.class).putExtra("from","sao"));
                break;
            case R.id.function_layout_ticket:
                startActivity((new Intent(this,TicketLoginAct.class)));
                break;
            case R.id.function_layout_duijiang:
                startActivity((new Intent(this,ExchangeLoginAct.class)));
                break;
        }
    }
}
