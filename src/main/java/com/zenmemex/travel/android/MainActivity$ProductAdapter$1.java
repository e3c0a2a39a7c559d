package com.zenmemex.travel.android;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.vo.ProductsResult;

class MainActivity$ProductAdapter$1
  implements View.OnClickListener
{
  final ProductAdapter adapter;
  private final TextView stateText;
  private final LinearLayout layout;
  private final int position;
  private final ProductsResult product;
  private final ImageView icon;
  private final TextView countText;

  MainActivity$ProductAdapter$1(ProductAdapter adapter, TextView stateText, LinearLayout layout, int position, ProductsResult product, ImageView icon, TextView countText)
  {
    this.adapter = adapter;
    this.stateText = stateText;
    this.layout = layout;
    this.position = position;
    this.product = product;
    this.icon = icon;
    this.countText = countText;
  }

  @Override
  public void onClick(View view)
  {
    if (!ApplicationWeekend.isLogin(this.adapter.activity.context))
    {
      Intent intent = new Intent();
      intent.setClass(this.adapter.activity.context, LoginActivity.class);
      intent.putExtra("trunFlag", 200);
      this.adapter.activity.startActivity(intent);
      return;
    }
    int favoredBefore = Integer.parseInt(this.stateText.getText().toString());
    this.layout.setEnabled(false);
    final MainActivity activity = this.adapter.activity;
    Request_Params params = new Request_Params();
    params.put("object_id", Long.toString(this.product.getProduct_id()));
    params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity.context));
    params.put("type_id", "1");
    if (favoredBefore == 0)
      params.put("description", "");
    String url = favoredBefore == 0
        ? "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.favorites.add"
        : "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.favorites.delete";
    ApiClient.post(activity, url, params, new FavoriteToggleCallback(activity, activity, this.product, favoredBefore, this.icon, this.countText, this.stateText, this.position, this.layout));
  }
}
