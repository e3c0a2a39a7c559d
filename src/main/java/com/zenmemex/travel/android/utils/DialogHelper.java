/*
 * Builds the app's modal prompts on AlertDialog by swapping the window content for custom layouts
 * and attaching click listeners that dismiss the dialog. Every show method calls setContentView
 * only after dialog.show(), because AlertDialog installs its own content when first shown and
 * would replace a layout set earlier. checkCertified reads the member state from
 * ApplicationWeekend to decide whether booking may go ahead, and shows the VIP, pending-review or
 * verify prompt when it may not. PermissionCallback tells the caller which button of the
 * permission prompt was pressed.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.activity.MemberRealnameVerifyActivity;
import com.zenmemex.travel.android.vo.MemberInfoMode;

public class DialogHelper {
	public static void showJoinVipDialog(final Activity activity) {

		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		Window window = dialog.getWindow();
		dialog.show();
		window.setContentView(R.layout.view_join_vip_new_dialog);
		// The whole button row is the click target, not a single text view.
		LinearLayout btn = (LinearLayout) window.findViewById(R.id.view_join_vip_new_dialog_llBtn);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the membership screen through AppBrandHelper before closing the prompt.
				AppBrandHelper.startVipActivity(activity);
				dialog.dismiss();
			}
		});
	}



	public static void showUpdateTipsDialog(final  Activity activity){
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		Window window = dialog.getWindow();
		dialog.show();
		// Reuses the view_join_vip_dialog layout, with its content text replaced by the
		// update_tips string.
		window.setContentView(R.layout.view_join_vip_dialog);
		TextView tv = (TextView) window.findViewById(R.id.tv_content);
		tv.setText(R.string.update_tips);
		((TextView) window.findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel ends the app: every activity held in AppConfig.activityStack is finished,
				// then System.exit(0) stops the process.
				dialog.dismiss();
				// 退出应用程序
				if (AppConfig.activityStack != null && AppConfig.activityStack.size() > 0){
					for (Activity o : AppConfig.activityStack) {
						o.finish();
					}
				}
				System.exit(0);
			}
		});

		TextView tvSure = (TextView) window.findViewById(R.id.tv_sure);
		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The "package:" URI opens the unknown-sources settings page for this app only;
				// 500 is the request code the activity receives back in onActivityResult.
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));

				activity.startActivityForResult(intent,500);
				dialog.dismiss();
			}
		});
	}


	
	public static void showMessageDialogWithIntent(final Activity activity, String message ,final Intent intent) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		Window window = dialog.getWindow();
		dialog.show();
		window.setContentView(R.layout.view_join_vip_dialog);
		TextView tv = (TextView) window.findViewById(R.id.tv_content);
		// A null message is shown as empty text rather than passed to setText.
		if(message==null)
			message ="";
		tv.setText(message);
		((TextView) window.findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		TextView tvSure = (TextView) window.findViewById(R.id.tv_sure);
		tvSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With a null intent the confirm button falls back to the membership screen.
				if(intent!=null){
					activity.startActivity(intent);
				}else{
					AppBrandHelper.startVipActivity(activity);
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Same layout as the other message dialogs, but both buttons only dismiss.
	 */
	public static void showMessageDialog(final Activity activity, String message) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		Window window = dialog.getWindow();
		dialog.show();
		window.setContentView(R.layout.view_join_vip_dialog);
		TextView tv = (TextView) window.findViewById(R.id.tv_content);
		if(message==null)
			message ="";
		tv.setText(message);
		((TextView) window.findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		TextView tvSure = (TextView) window.findViewById(R.id.tv_sure);
		tvSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 条件判断，若不满足则弹出相应的提示框
	 * @param activity
	 * @param certType 1（需会员） 21、22（需实名认证）
	 * @return true（可以下单）  false（无法下单）
	 */
	public static boolean checkCertified(Activity activity ,int certType){
		MemberInfoMode mode = ApplicationWeekend.getMemberInfo();
		// certType 1 needs only VIP status; any value other than 1, 21 or 22 returns true without
		// a dialog, e.g. certType 0.
		if(1==certType && !ApplicationWeekend.isVip())
		{
			DialogHelper.showJoinVipDialog(activity);
			return false;
		}else if(21==certType || 22==certType){
			// For 21 and 22 the checks run in order: VIP first, then is_certified 1 passes, then a
			// real_state of 0 means review is pending, and anything else prompts for verification.
			if(!ApplicationWeekend.isVip()){
				DialogHelper.showJoinVipDialog(activity);
				return false;
			}
			if(mode.getIs_certified()==1){
				return true;
			}
			// The null check guards the Integer unboxing; a null real_state falls through to the
			// verification prompt.
			if(mode.getReal_state() != null && mode.getReal_state()==0){
				DialogHelper.showMessageDialog(activity,"该产品须实名认证后方可预定\n认证审核中");
				return false;
			}
			Intent intent = new Intent(activity,MemberRealnameVerifyActivity.class);
			// A real_state of -50 picks the "review not passed, verify again" text and any other
			// state the "verify now?" text; both confirm into MemberRealnameVerifyActivity.
			DialogHelper.showMessageDialogWithIntent(activity,(mode.getReal_state() != null && mode.getReal_state()==-50 ?"该产品须实名认证后方可预定\n审核不通过，请重新认证" :"该产品须实名认证后方可预定\n立即验证?"),intent);
			return false;
		}else{
			return true;
		}
	}


	/**
	 * 退出确认框
	 * @param activity
	 */
	public static void showExitConfirmDialog(final Activity activity){

		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.view_dialog);
		// The shared view_dialog layout has an extra title view that is hidden here, leaving the
		// title, content and two buttons.
		window.findViewById(R.id.tv_update_title).setVisibility(View.GONE);
		TextView tvTItle = (TextView) window.findViewById(R.id.tv_dlg_title);
		tvTItle.setText(activity.getResources().getString(R.string.dialog_warm_prompt));
		TextView tvContent = (TextView) window.findViewById(R.id.tv_dlg_content);
		tvContent.setText(activity.getResources().getString(R.string.dialog_content_continue));
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_dlg_cancel);
		// The labels are crossed over the ids: the tv_dlg_cancel button reads dialog_continue and
		// finishes the activity, while the tv_dlg_sure button reads dialog_cancel and only
		// dismisses.
		tvCancel.setText(activity.getResources().getString(R.string.dialog_continue));
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		TextView tvSure = (TextView) window.findViewById(R.id.tv_dlg_sure);
		tvSure.setText(activity.getResources().getString(R.string.dialog_cancel));
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 权限申请提示框
	 *
	 * @param context
	 * @param message
	 * @param permissionCallback
	 */
	public static void showPermissionRequestDialog(Context context, String message,final PermissionCallback permissionCallback) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();

		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.view_dialog);
		window.findViewById(R.id.tv_update_title).setVisibility(View.GONE);
		TextView tvTItle = (TextView) window.findViewById(R.id.tv_dlg_title);
		tvTItle.setText("权限申请");
		TextView tvContent = (TextView) window.findViewById(R.id.tv_dlg_content);
		tvContent.setText(message);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_dlg_cancel);

		tvCancel.setText("取消");
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is optional and runs before dismiss; this dialog launches nothing
				// itself, so acting on true is left to the callback.
				if(permissionCallback!=null)
					permissionCallback.onResult(false);
				dialog.dismiss();
			}
		});
		TextView tvSure = (TextView) window.findViewById(R.id.tv_dlg_sure);
		tvSure.setText("设置");
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(permissionCallback!=null)
					permissionCallback.onResult(true);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Receives true for the settings button and false for the cancel button.
	 */
	public  interface  PermissionCallback{
		void onResult(boolean ok);
	}

}
