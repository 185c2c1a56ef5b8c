/*
 * Builds a lottery card for an activity detail screen. It maps the lottery's state code to a
 * status label and shows either a win badge or the status label and icon. Tapping the card opens
 * the lottery screen with the lottery's id and raw state.
 */
package com.fenvilio.xgm.views.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.data.LotteryModel;

public class ActPluginCellViewLottery implements View.OnClickListener {

    private LotteryModel lottery;

    private DetailActivity act;
    private View view;

    private RelativeLayout layout_lottery;
    private ImageView img_icon, img_state, img_win;
    private TextView tv_title, tv_state;

    public ActPluginCellViewLottery(DetailActivity act, LotteryModel lotteryModel) {
        this.act = act;
        this.lottery = lotteryModel;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(act).inflate(R.layout.item_plug_lottery, null);
        layout_lottery = (RelativeLayout) view.findViewById(R.id.plug_lottery_layout_lottery);
        img_icon = (ImageView) view.findViewById(R.id.plug_lottery_img_icon);
        img_state = (ImageView) view.findViewById(R.id.plug_lottery_img_state);
        img_win = (ImageView) view.findViewById(R.id.plug_lottery_img_win);
        tv_title = (TextView) view.findViewById(R.id.plug_lottery_tv_title);
        tv_state = (TextView) view.findViewById(R.id.plug_lottery_tv_state);

        // Only "0", "1" and "2" set a label. Any other value, or null, leaves the text from the
        // layout. The string literal is the receiver, so a null state does not throw.
        if ("0".equals(lottery.getState())){
            tv_state.setText("即将开始");
        }else if ("1".equals(lottery.getState())){
            tv_state.setText("进行中");
        }else if ("2".equals(lottery.getState())){
            tv_state.setText("已结束");
        }

        // Only the exact string "false" hides the win badge. Null, "true" or any other value
        // counts as a win, hiding the status text and icon.
        if ("false".equals(lottery.getIs_win())) {
            img_win.setVisibility(View.GONE);
            tv_state.setVisibility(View.VISIBLE);
            img_state.setVisibility(View.VISIBLE);
        } else {
            img_win.setVisibility(View.VISIBLE);
            tv_state.setVisibility(View.GONE);
            img_state.setVisibility(View.GONE);
        }

        layout_lottery.setOnClickListener(this);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plug_lottery_layout_lottery:
                // The state is forwarded as the raw code string, not the label shown on the card.
                Intent intent = new Intent(act, LotteryAct.class);
                intent.putExtra("lid", lottery.getId());
                intent.putExtra("state", lottery.getState());
                act.startActivity(intent);
                break;
        }
    }
}
