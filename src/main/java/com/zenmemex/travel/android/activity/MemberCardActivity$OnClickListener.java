package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.view.View;

import com.zenmemex.travel.android.R;

/**
 * Handles the two prompts from MemberCardActivity: join opens JoinVipActivity, and login opens
 * LoginActivity.
 */
class MemberCardActivity$OnClickListener implements View.OnClickListener{
	final MemberCardActivity activity;

	MemberCardActivity$OnClickListener(MemberCardActivity orderlist){
		super();
		activity = orderlist;
	}

	@Override
	public void onClick(View view){
		Intent i;
		// Other view ids are ignored.
		switch(view.getId()){
		case R.id.join_button:
			Intent intent = new Intent(activity, JoinVipActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.login:
			i = new Intent(activity, LoginActivity.class);
			activity.startActivity(i);
			break;
		}
	}
}
