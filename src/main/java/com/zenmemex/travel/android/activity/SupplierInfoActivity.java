/*
 * Lists the merchants passed in the "all_supplier" extra, one inflated row each, with optional
 * address and phone rows. Each address and phone row carries its SkuDetail as a tag and shares a
 * single ClickListener. Depending on the row's id, that listener opens a map location or the
 * dialer.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import java.util.Iterator;
import java.util.Map;

public class SupplierInfoActivity extends DetailActivity {
	
	private LinearLayout contentLayout;
	private Map<Long, SkuDetail> suppliers;
	private ClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplier_info);
		// Keys are ids that are never displayed; a missing extra leaves the screen empty.
		suppliers = (Map<Long, SkuDetail>) getIntent().getSerializableExtra("all_supplier");
		listener = new ClickListener();
		showSuppliers();
	}

	@SuppressLint("InflateParams")
	private void showSuppliers() {
		setTitle("商户信息");
		
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		// The layout is cleared first so that calling showSuppliers again does not stack duplicate
		// rows.
		contentLayout.removeAllViews();
		
		if(suppliers != null){
			Iterator<Long> ite = suppliers.keySet().iterator();
			SkuDetail detail;
			View view;
			LayoutInflater inflater = LayoutInflater.from(this);
			while(ite.hasNext()){
				long mes_id = ite.next();
				detail = suppliers.get(mes_id);
				if(detail == null) continue;
				view = inflater.inflate(R.layout.item_supplier_info, null);
				RelativeLayout addressLayout = (RelativeLayout) view.findViewById(R.id.rl_supplier_address);
				RelativeLayout phoneLayout = (RelativeLayout) view.findViewById(R.id.rl_supplier_phone);
				addressLayout.setTag(detail);
				phoneLayout.setTag(detail);
				addressLayout.setOnClickListener(listener);
				phoneLayout.setOnClickListener(listener);
				
				MyTextView tagIcon = (MyTextView) view.findViewById(R.id.tv_ico_tag);
				TextView nameText = (TextView) view.findViewById(R.id.tv_name);
				TextView addressText = (TextView) view.findViewById(R.id.tv_address);
				TextView phoneText = (TextView) view.findViewById(R.id.tv_phone);
				
				// The icon follows the base type: food and hotel get their own icons, and any
				// other type gets the scenery icon.
				if("food".equals(detail.getBase_type())){
					tagIcon.setText(getResources().getString(R.string.ico_bell));
				}
				else if("hotel".equals(detail.getBase_type())){
					tagIcon.setText(getResources().getString(R.string.ico_building));
				}
				else{
					tagIcon.setText(getResources().getString(R.string.ico_scenery));
				}
				
				nameText.setText(detail.getMerchant_name() == null ? "" : detail.getMerchant_name());
				String address = detail.getMerchant_address();
				// An empty address or phone hides that row and its divider, so no click can reach
				// it.
				if(TextUtils.isEmpty(address)){
					addressLayout.setVisibility(View.GONE);
					view.findViewById(R.id.v_line_address).setVisibility(View.GONE);
				}
				else {
					addressText.setText("地址：" + address);
				}
				String phone = detail.getMerchant_mobile();
				if(TextUtils.isEmpty(phone)){
					phoneLayout.setVisibility(View.GONE);
					view.findViewById(R.id.v_line).setVisibility(View.GONE);
				}
				else {
					phoneText.setText("电话：" + phone);
				}
				
				// After next(), a false hasNext means this is the last key, so its bottom margin
				// is dropped.
				if(!ite.hasNext()){
					view.findViewById(R.id.v_margin).setVisibility(View.GONE);
				}
				contentLayout.addView(view);
			}
		}
	}
	
	class ClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			SkuDetail detail = (SkuDetail) v.getTag();
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.rl_supplier_address:
				// Coordinates are stored as longitude then latitude: "120.1,30.2" gives lat 30.2
				// and lng 120.1.
				if(detail != null && detail.getMerchant_coords() != null && !detail.getMerchant_coords().equals("")){
					intent.setClass(context, LocationActivity.class);
					String[] coord=StringUtils.split(detail.getMerchant_coords(), ",");
					intent.putExtra("lat", coord[1]);
					intent.putExtra("lng", coord[0]);
					intent.putExtra("address", detail.getMerchant_address());
					startActivity(intent);
				}
				break;
			case R.id.rl_supplier_phone:
				// Uses ACTION_DIAL, which fills in the number for the user rather than placing the
				// call.
				if(!StringUtils.isBlank(detail.getMerchant_mobile())){
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + detail.getMerchant_mobile()));
					CommonUtils.startDial(context, intent);
				}
				break;
			}
		}
		
	}

}
