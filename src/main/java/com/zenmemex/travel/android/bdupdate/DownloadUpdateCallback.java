/*
 * Drives the download of a chosen update. onStart opens a progress dialog showing the change log,
 * and onPercent moves its number progress bar and closes the dialog at 100 percent.
 * onDownloadComplete then hands the file path to the SDK installer. The dialog cannot be closed by
 * touching outside, and Back runs the same press-twice-to-exit sequence as CheckUpdateCallback,
 * with its own timestamp.
 */
package com.zenmemex.travel.android.bdupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.utils.ToastUtils;

public class DownloadUpdateCallback implements CPUpdateDownloadCallback {

	/**
	 * Assigned in onStart; onPercent checks it for null, so progress reported before onStart
	 * leaves the UI untouched.
	 */
	private NumberProgressBar progressBar;
	private Context context;
	private AlertDialog progressDialog;
	private AppUpdateInfo updateInfo;
	/**
	 * Static, so every instance of this class shares one Back-press timestamp.
	 */
	private static long lastBackPressTime;

	public DownloadUpdateCallback(Context context, AppUpdateInfo info) {
		this.context = context;
		this.updateInfo = info;
	}

	@Override
	public void onDownloadComplete(String apkPath) {
		BDAutoUpdateSDK.cpUpdateInstall(context.getApplicationContext(), apkPath);
	}

	@Override
	public void onFail(Throwable error, String content) {

	}

	@Override
	public void onPercent(int percent, long rcvLen, long fileSize) {
		// At 100 percent a completion toast is shown and the dialog is dismissed if it is still
		// visible; the bar is set to the percent in every case.
		if (percent == 100) {
			ToastUtils.showToast(context, "下载完成！");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		if (progressBar != null) {
			progressBar.setProgress(percent);
		}
	}

	@Override
	public void onStart() {
		progressDialog = new AlertDialog.Builder(context).create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					exitOnDoubleBack(context);
					return true;
				} else {
					return false;
				}
			}

		});
		// The dialog is shown before setContentView, so the custom progress layout replaces the
		// default content and its views can be found by id.
		progressDialog.show();
		Window window = progressDialog.getWindow();
		window.setContentView(R.layout.view_update_progress);
		TextView tvMsg = (TextView) window.findViewById(R.id.tv_dlg_content);
		tvMsg.setText(updateInfo.getAppChangeLog().replace("<br>", "\n"));
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_dlg_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
				// Cancel closes the dialog and reports through onFail with a null error and a
				// cancel message.
				onFail(null, "取消下载");
			}
		});
		progressBar = (NumberProgressBar) window.findViewById(R.id.numberbar);
		// Turns on the percentage text so the number is drawn beside the bar.
		progressBar
				.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
	}

	@Override
	public void onStop() {

	}

	@SuppressWarnings("deprecation")
	private static void exitOnDoubleBack(Context context) {
		// Same two-press rule as in CheckUpdateCallback: presses more than 2000 ms apart only
		// toast, and a second press within 2000 ms finishes the tracked activities and exits the
		// process.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtils
					.showToast(
							context,
							context.getResources()
									.getString(R.string.exit_message));
			lastBackPressTime = System.currentTimeMillis();
		} else {
			if (AppConfig.activityStack != null
					&& AppConfig.activityStack.size() > 0) {
				for (Activity activity : AppConfig.activityStack) {
					activity.finish();
				}
			}
			MobclickAgent.onKillProcess(context);
			System.exit(0);
		}
	}

}
