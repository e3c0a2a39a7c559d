/*
 * A base for top-level tab screens that turns on the bottom navigation bar and makes Back a
 * two-press exit.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.ToastUtils;

public class ChanelActivity extends BaseActivity{
	private long lastBackTime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate and before setContentView, which reads the flag.
		setHasBootom(true);
		super.onCreate(savedInstanceState);
	}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_BACK){
			exitApp();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void exitApp(){
		// lastBackTime starts at 0, so the first press always shows the toast. A second press
		// within 2000 ms finishes every activity on the stack and ends the process. For example,
		// presses at t and t+1500 exit, while t+2500 shows the toast again.
		if(System.currentTimeMillis()-lastBackTime>2000){
			ToastUtils.showToast(context, getString(R.string.exit_message));
			lastBackTime=System.currentTimeMillis();
		}else{
			if (AppConfig.activityStack != null && AppConfig.activityStack.size() > 0) {
                for (Activity activity : AppConfig.activityStack)
                {
                    activity.finish();
                }
            }
            MobclickAgent.onKillProcess(this);
            System.exit(0);
		}
	}
}
