package com.zenmemex.travel.android;

import android.app.AlertDialog;
import android.view.View;

import com.zenmemex.travel.android.utils.PreferenceUtils;

class MainActivity$BDListener$2
  implements View.OnClickListener
{
  final BDListener listener;
  private final String cityName;
  private final AlertDialog alertDialog;

  MainActivity$BDListener$2(BDListener listener, String cityName, AlertDialog alertDialog)
  {
    this.listener = listener;
    this.cityName = cityName;
    this.alertDialog = alertDialog;
  }

  @Override
  public void onClick(View view)
  {
    PreferenceUtils.putStringPreferences(this.listener.activity, "city_name", this.cityName);
    this.listener.activity.setLeftButton(this.cityName);
    this.alertDialog.dismiss();
    this.listener.activity.reload();
  }
}
