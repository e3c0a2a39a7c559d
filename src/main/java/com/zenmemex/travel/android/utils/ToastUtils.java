/*
 * Shows a short toast built from the view_toast layout with an optional icon and a text; showToast
 * is the text-only form.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmemex.travel.android.R;

public class ToastUtils {

	public static void showToastWithIcon(Context context, String msg, int rid) {
		if (msg == null) {
			msg = "";
		}
		
		// The context must be an Activity, because the inflater and the root lookup come from it;
		// any other Context fails this cast.
		Activity activity = (Activity)context;
		LayoutInflater inflater = activity.getLayoutInflater();
		// With a non-null llToast root, inflate attaches the toast layout to it and returns that
		// root; with no such view in the activity it returns the inflated layout itself.
		View layout = inflater.inflate(R.layout.view_toast, (ViewGroup) activity.findViewById(R.id.llToast));

		// A rid of 0 means no icon, so the image view is hidden instead.
		if (0 != rid) {
			ImageView imageToast = (ImageView) layout.findViewById(R.id.tvImageToast);
			imageToast.setImageResource(rid);
		}
		else {
			layout.findViewById(R.id.tvImageToast).setVisibility(View.GONE);
		}

		TextView textToast = (TextView) layout.findViewById(R.id.tvTextToast);
		textToast.setText(msg);
		
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	public static void showToast(Context context, String msg) {
		showToastWithIcon(context, msg, 0);
	}
}
