/*
 * Handles the result of an app-update check. If the update SDK reports a package that is already
 * downloaded, it installs it at once. If it reports newer version info, it shows an update dialog.
 * Otherwise it may toast that the app is already current. Confirming the dialog starts a download,
 * and DownloadUpdateCallback handles its progress and install. When the installed version code is
 * below the minimum in the given UpdateVo, the dialog becomes mandatory: it cannot be closed by
 * touching outside, and Back starts a press-twice-to-exit sequence instead.
 */
package com.zenmemex.travel.android.bdupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.UpdateVo;

public class CheckUpdateCallback implements CPCheckUpdateCallback {

	private Context context;
	private UpdateVo updateVo;
	private boolean showLatestToast;
	/**
	 * Time of the last Back press seen by exitOnDoubleBack. It is static, so every instance of
	 * this class shares it, but it is separate from the timestamp in DownloadUpdateCallback.
	 */
	private static long lastBackPressTime;

	public CheckUpdateCallback(Context context, UpdateVo updateVo, boolean showLatestToast) {
		this.context = context;
		this.updateVo = updateVo;
		this.showLatestToast = showLatestToast;
	}

	@Override
	public void onCheckUpdateCallback(final AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
		// A non-empty install path means the package is already downloaded, so it is installed
		// directly and no dialog is shown; this branch wins even when info is also non-null.
		if (null != infoForInstall && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
			BDAutoUpdateSDK.cpUpdateInstall(context.getApplicationContext(), infoForInstall.getInstallPath());
		} else if (null != info) {
			try {
				// The app's own version code is needed for the minimum-version comparison; a
				// NameNotFoundException skips the whole dialog and is only printed.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				boolean manualUpdate = false;
				Integer minVersion = updateVo.getMin_version_code();
				// Example: a minimum of 12 with an installed version code of 10 makes the update
				// mandatory; a null minimum never forces it.
				if (minVersion != null && minVersion > packageInfo.versionCode) {
					manualUpdate = true;
				}
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				// The dialog is shown before its window content is replaced with the custom
				// layout, and the layout's views are looked up only after that.
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.view_dialog);
				TextView tvTitle = (TextView) window.findViewById(R.id.tv_dlg_title);
				tvTitle.setText(context.getResources().getString(R.string.app_update));
				TextView tvMsg = (TextView) window.findViewById(R.id.tv_dlg_content);
				// The change log marks line breaks with <br> tags, and these are turned into
				// newlines for the plain TextView.
				tvMsg.setText(info.getAppChangeLog().replace("<br>", "\n"));
				TextView tvCancel = (TextView) window.findViewById(R.id.tv_dlg_cancel);
				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				TextView tvConfirm = (TextView) window.findViewById(R.id.tv_dlg_sure);
				tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The download runs through the SDK with a new DownloadUpdateCallback,
						// which opens the progress dialog and installs the file when the download
						// is complete.
						BDAutoUpdateSDK.cpUpdateDownload(context, info, new DownloadUpdateCallback(context, info));
						dialog.dismiss();
						MobclickAgent.onEvent(context, "DOWNLOAD_UPDATE");
					}
				});
				if (manualUpdate) {
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Only the ACTION_UP of Back is consumed, so one physical press counts
							// once; other keys return false and keep their default handling.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_UP) {
								exitOnDoubleBack(context);
								return true;
							} else {
								return false;
							}
						}
					});
					tvConfirm.setText(context.getResources().getString(
							R.string.update_now));
					// In mandatory mode the cancel button and its divider are hidden, so only the
					// update-now button remains.
					tvCancel.setVisibility(View.GONE);
					window.findViewById(R.id.v_line).setVisibility(View.GONE);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (showLatestToast) {
			ToastUtils.showToast(context, "当前已是最新版本");
		}
	}

	@SuppressWarnings("deprecation")
	private static void exitOnDoubleBack(Context context) {
		// A first press, or one more than 2000 ms after the previous one, only shows the exit
		// toast and records the time. A second press within 2000 ms finishes each activity in
		// AppConfig.activityStack, lets the analytics agent save its data, then ends the process.
		// Example: presses at 0 and 1500 ms exit; presses at 0 and 2500 ms only toast twice.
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
