package com.zenmemex.travel.android;

import android.content.Intent;
import android.view.View;

import com.zenmemex.travel.android.activity.FilterActivity;
import com.zenmemex.travel.android.activity.GridContentActivity;
import com.zenmemex.travel.android.activity.SearchActivity;
import com.zenmemex.travel.android.activity.SelectCityActivity;

import java.io.Serializable;

class MainActivity$ClickListener
  implements View.OnClickListener
{
  final MainActivity activity;

  MainActivity$ClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent();
    switch (view.getId())
    {
    default:
      return;
    case R.id.layout_category_0:
      intent.setClass(this.activity.context, GridContentActivity.class);
      intent.putExtra("favorites", (Serializable) this.activity.favorites);
      intent.putExtra("tags", this.activity.title1.getText().toString());
      intent.putExtra("from", "main");
      intent.putExtra("do_content", false);
      this.activity.startActivity(intent);
      return;
    case R.id.layout_category_1:
      intent.setClass(this.activity.context, GridContentActivity.class);
      intent.putExtra("favorites", (Serializable) this.activity.favorites);
      intent.putExtra("tags", this.activity.title2.getText().toString());
      intent.putExtra("from", "main");
      intent.putExtra("do_content", false);
      this.activity.startActivity(intent);
      return;
    case R.id.layout_category_2:
      intent.setClass(this.activity.context, GridContentActivity.class);
      intent.putExtra("favorites", (Serializable) this.activity.favorites);
      intent.putExtra("tags", this.activity.title3.getText().toString());
      intent.putExtra("from", "main");
      intent.putExtra("do_content", false);
      this.activity.startActivity(intent);
      return;
    case R.id.layout_category_3:
      intent.setClass(this.activity.context, GridContentActivity.class);
      intent.putExtra("favorites", (Serializable) this.activity.favorites);
      intent.putExtra("tags", this.activity.title4.getText().toString());
      intent.putExtra("from", "main");
      intent.putExtra("do_content", false);
      this.activity.startActivity(intent);
      return;
    case R.id.btn_left:
      intent.setClass(this.activity.context, SelectCityActivity.class);
      this.activity.startActivityForResult(intent, 102);
      return;
    case R.id.btn_right1:
      intent.setClass(this.activity.context, FilterActivity.class);
      intent.putExtra("favorites", (Serializable) this.activity.favorites);
      this.activity.startActivity(intent);
      return;
    case R.id.btn_right2:
    }
    intent.setClass(this.activity.context, SearchActivity.class);
    intent.putExtra("favorites", (Serializable) this.activity.favorites);
    intent.putExtra("do_content", true);
    this.activity.startActivity(intent);
    return;
  }
}
