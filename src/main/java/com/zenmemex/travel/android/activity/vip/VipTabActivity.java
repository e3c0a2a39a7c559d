package com.zenmemex.travel.android.activity.vip;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.VipDescV6Activity;
import com.zenmemex.travel.android.brand.AppBrandHelper;

/**
 * A VIP tab (bottom bar index 2): the member's VIP standing (tv_vip_state) with the button to join
 * (btn_join_vip), the brand's intro, and the rows 权益说明 (tv_vip_desc), 我的权益 (tv_my_benefit,
 * after a login when needed) and one more row of the brand's own.
 */
public abstract class VipTabActivity extends ChanelActivity implements View.OnClickListener {
    private static final int REQUEST_LOGIN = 200;

    private TextView stateText;
    private Button joinButton;
    private int extraRow;

    /** Shows the layout and its title and sets up the standing, the intro and the three rows. */
    protected void setUpVipTab(int layout, String title, int extraRow) {
        setContentView(layout);
        setTitle(title);
        setLeftButton(false);

        this.extraRow = extraRow;
        stateText = (TextView) findViewById(R.id.tv_vip_state);
        joinButton = (Button) findViewById(R.id.btn_join_vip);
        joinButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_vip_intro)).setText(AppBrandHelper.getIntroText());
        int[] rows = {R.id.tv_vip_desc, R.id.tv_my_benefit, extraRow};
        for (int id : rows) {
            TextView row = (TextView) findViewById(id);
            setRightDrawable(R.string.ico_arrows_right, row, 12, R.color.icon);
            row.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login, logout or joining may have happened on another screen.
        showVipState();
    }

    /** Shows the member's standing through showState. */
    protected abstract void showVipState();

    /** The standing text; the join button shows while the member can join. */
    protected void showState(String text, boolean canJoin) {
        stateText.setText(text);
        joinButton.setVisibility(canJoin ? View.VISIBLE : View.GONE);
    }

    /** The screen the join button opens. */
    protected abstract Class<?> joinActivity();

    /** What the brand's own row opens. */
    protected abstract Intent extraRowIntent();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_join_vip) {
            startActivity(new Intent(context, joinActivity()));
        } else if (id == R.id.tv_vip_desc) {
            startActivity(new Intent(context, VipDescV6Activity.class));
        } else if (id == R.id.tv_my_benefit) {
            if (ApplicationWeekend.isLogin(context)) {
                startActivity(new Intent(context, MyBenefitActivity.class));
            } else {
                Intent login = new Intent(context, LoginActivity.class);
                login.putExtra("trunFlag", 108);
                startActivityForResult(login, REQUEST_LOGIN);
            }
        } else if (id == extraRow) {
            startActivity(extraRowIntent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            onLoggedIn();
            startActivity(new Intent(context, MyBenefitActivity.class));
        }
    }

    /** The member logged in (from the 我的权益 row), before my benefits open. */
    protected void onLoggedIn() {
    }
}
