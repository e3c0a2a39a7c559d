package com.zenmemex.travel.android;

import android.app.AlertDialog;
import android.view.View;

class MainActivity$BDListener$1
  implements View.OnClickListener
{
  final BDListener listener;
  private final AlertDialog alertDialog;

  MainActivity$BDListener$1(BDListener listener, AlertDialog alertDialog)
  {
    this.listener = listener;
    this.alertDialog = alertDialog;
  }

  @Override
  public void onClick(View view)
  {
    this.alertDialog.dismiss();
  }
}
