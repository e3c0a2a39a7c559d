/*
 * Turns parts of a TextView's text into green links for agreement documents and opens a matching
 * screen when one is tapped. applyClickableText builds the text from four pieces, wraps two of
 * them in SpanClickable spans, and turns on LinkMovementMethod so taps reach onClick. onClick
 * picks a target by checking which key phrase the span's text contains. Local pages open in
 * WebViewActivity. The "服务条款" entry is loaded through ColumnUtils and shown in XieyiInfoActivity,
 * which is started for a result.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.XieyiInfoActivity;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * Span that keeps its own text so onClick can choose where to go. The checkbox is only read on the
 * "服务条款" path, where its state is passed to the next screen.
 */
public class SpanClickable extends ClickableSpan {
  private String text;
  public Context context;
  private MyCheckBox checkBox;

  public SpanClickable(String text, Context ctx, MyCheckBox checkBox) {
    this.text = text;
    context = ctx;
    this.checkBox = checkBox;
  }

  /**
   * Sets the text in the order txtBefore, txtExty, txtAfter, txtClick. Only the txtExty span is
   * created with a null checkbox; the txtClick span gets the caller's checkBox.
   */
  public static void applyClickableText(Context context,String txtExty,String txtClick,String txtBefore,String txtAfter, TextView textView, MyCheckBox checkBox) {
    SpannableString spanExty = new SpannableString(txtExty); // 提示内容
    SpannableString spanClick = new SpannableString(txtClick); // 点击内容

    SpanClickable clickExty = new SpanClickable(txtExty, context, null);
    SpanClickable clickClick = new SpanClickable(txtClick, context, checkBox);

    // Each span covers its whole string, from 0 to length, so the full phrase is tappable.
    spanExty.setSpan(clickExty, 0, txtExty.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    spanClick.setSpan(clickClick, 0, txtClick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    textView.setText(txtBefore);
    textView.append(spanExty);
    textView.append(txtAfter);
    textView.append(spanClick);
    //注册超链接
    textView.setMovementMethod(LinkMovementMethod.getInstance());

  }

  @Override
  public void updateDrawState(TextPaint ds) {
    // Does not call super, so ClickableSpan's default link color and underline are not applied;
    // the text is only recolored green.
    ds.setColor(context.getResources().getColor(R.color.green));

  }

  @Override
  public void onClick(View widget) {
    Intent intent = new Intent();
    // Checks run in this order and the first phrase found wins. If no phrase matches, the tap does
    // nothing.
    if (text.contains("合同条款")){
      intent.setClass(context, WebViewActivity.class);
      intent.putExtra("url", "file:///android_asset/neterror/contract.html");
      context.startActivity(intent);
    }else if (text.contains("服务条款")){
      // Only this branch fetches its content by a code instead of opening a bundled asset. It
      // builds its own Intent inside the callback.
      ColumnUtils.loadColumns(context, "5300000", new ColumnUtils.ColumnListener() {

        @Override
        public void onColumnsLoaded(String result) {
          RestResult rest = JsonHelper.fromJsonType(result,
                  new TypeToken<RestResult<List<ContentVo>>>() {}.getType());
          // A response that cannot be parsed is dropped silently, with no toast.
          if(rest == null) return;
          if(rest.isFailed()){
            ToastUtils.showToast(context, rest.getRet_msg());
          } else {
            List<ContentVo> datas = (List<ContentVo>) rest.getData();
            // Only the first ContentVo is shown; an empty list opens nothing.
            if (datas != null && datas.size()>0){
              Intent intent = new Intent();
              ContentVo contentVo = datas.get(0);
              intent.setClass(context, XieyiInfoActivity.class);
              intent.putExtra("content",contentVo.getContent());
              // Passes the current checkbox state so the opened screen can show it. The result
              // comes back under request code 106, and the cast requires the context to be an
              // Activity.
              intent.putExtra("check_state",checkBox.isChecked());
              intent.putExtra("only_content",true);
              intent.putExtra("title","服务条款");
              ((Activity)context).startActivityForResult(intent,106);
            }
          }

        }

        @Override
        public void onColumnsFailed(String ret_msg) {
          ToastUtils.showToast(context, "服务条款：" + ret_msg);
        }
      });

    }else if (text.contains("旅游须知")){
      intent.setClass(context, WebViewActivity.class);
      intent.putExtra("url", "file:///android_asset/neterror/order_contract.html");
      context.startActivity(intent);
    }else if(text.contains("国内旅游文明行为公约")){
      intent.setClass(context, WebViewActivity.class);
      intent.putExtra("url", "file:///android_asset/neterror/order_convention.html");
      context.startActivity(intent);
    }else if (text.contains("会员章程")){
      intent.setClass(context, WebViewActivity.class);
      intent.putExtra("url", "file:///android_asset/neterror/order_vip_regulations.html");
      context.startActivity(intent);
    }
  }

}
