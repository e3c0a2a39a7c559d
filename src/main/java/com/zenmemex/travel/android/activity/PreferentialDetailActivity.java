/*
 * Shows the discount details of the supplier passed in the Intent as "supplier": logo, number,
 * name, average price, validity dates and up to three keyword tags. It then requests the
 * supplier's product list. showProducts lays products out one page at a time, deriving the page
 * size from the product list and keeping the AddAndSubView picker in step with pageNo.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ScenicProduct;
import com.zenmemex.travel.android.vo.ZjkSupplierVo;
import com.zenmemex.travel.android.web.WebViewMy;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 类说明 优惠详情
 * 
 */
public class PreferentialDetailActivity extends DetailActivity {
	/**
	 * Read from the Intent in onCreate and dereferenced with no null check, so the extra must be
	 * present.
	 */
	ZjkSupplierVo supplier;
	private TextView supplierNoView,supplierNameView,priceView,validityView;
	private ImageView logoView;
	WebViewMy detailWebView,webView;
	private Button bookButton;
	LinearLayout contentLayout;
	private LinearLayout keywordLayout,productLayout;
	private AddAndSubView numberPicker;
	/**
	 * Still null after onCreate. showProducts calls products.size() when pageNo is 1, so the list
	 * must be set before then.
	 */
	List<ScenicProduct> products = null;
	/**
	 * 1-based product page. Values of 0 or less are reset to 1 in showProducts.
	 */
	int pageNo = 1;
	private RadioGroup tabGroup;
	/**
	 * Computed only when showing page 1 and reused for later pages.
	 */
	private int productsPerPage = 0;
	
    /**
     * Only the btn_pre_join click is handled; it opens MemberCardActivity.
     */
    View.OnClickListener clickListener =new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_pre_join:
					startActivity(new Intent(context, MemberCardActivity.class));
					break;
				default:
					break;
				}
			}
 	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferential_detail);
		setTitle("优惠详情");
		supplier = (ZjkSupplierVo) getIntent()
				.getSerializableExtra("supplier");
		numberPicker = (AddAndSubView) findViewById(R.id.numberPicker);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		tabGroup = (RadioGroup) findViewById(R.id.tab_group);
		findViewById(R.id.line2).setVisibility(View.GONE);
		findViewById(R.id.line3).setVisibility(View.GONE);
		tabGroup.setOnCheckedChangeListener(new ProductTabListener(this));
		// Checking tab_info fires the ProductTabListener registered above.
		tabGroup.check(R.id.tab_info);
		numberPicker.setButtonText(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
		// The picker starts at 0 and can go up to 8.
		numberPicker.setNum(0);
		numberPicker.setMaxNum(8);
		numberPicker.setCanByUser(true);
		numberPicker.setButtonClickInterface(new ProductNumChangeListener(this));
		logoView = (ImageView) findViewById(R.id.iv_logo);
		if (supplier.getLogo_rsurl() != null) {// 图片
			ImageLoader.getInstance().displayImage(CommonUtils.buildScaledImageUrl(supplier.getLogo_rsurl(),
					720.0F, 480.0F), logoView, options);
		}
		supplierNameView = (TextView) findViewById(R.id.supplier_name);
		supplierNoView = (TextView) findViewById(R.id.supplier_no);
		priceView = (TextView) findViewById(R.id.tv_pre_price);
		keywordLayout = (LinearLayout) findViewById(R.id.keyword_view);
		productLayout = (LinearLayout) findViewById(R.id.layout_product);
		validityView = (TextView) findViewById(R.id.tv_pre_validity);
		supplierNoView.setVisibility(View.VISIBLE);
        supplierNoView.setText("商家编号：" + supplier.getSupplier_no());
		supplierNameView.setText(supplier.getSupplier_name());
		priceView.setText( Long.toString(supplier.getScenic_average_price())  );
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		// Validity is shown only when both dates exist, formatted yyyy-MM-dd; otherwise the view
		// is hidden.
		if(supplier.getStart_time()!=null && supplier.getEnd_time()!=null ){
			 validityView.setText("有效期：" +simpleDateFormat.format(supplier.getStart_time())+" 至 "+simpleDateFormat.format(supplier.getEnd_time()));
		}else{
			validityView.setVisibility(View.GONE);
		}
		// Needs a non-null keyword. Example: "a,b,c,d" yields tags a, b and c.
		String[] keywords = supplier.getKeyword().split(",");
		for (int i = 0; i < keywords.length && i < 3; i++) {
			TextView keyword = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Leaves a 10-pixel gap to the right of each tag.
			layoutParams.setMargins(0, 0, 10, 0);
			keyword.setLayoutParams(layoutParams);
			keyword.setBackgroundResource(R.drawable.btn_corner_bg_shape);
			keyword.setText(keywords[i]);
			keywordLayout.addView(keyword);
		}
		bookButton = (Button) findViewById(R.id.btn_pre_join);
		bookButton.setOnClickListener(clickListener);
		
		 String supplierId=Long.toString(supplier.getSupplier_id());
		// The request below uses this global as its context.
		AppConfig.currentActivity = this;
		Request_Params params = new Request_Params();
		params.put("supplier_id", supplierId);
		ApiClient
				.post(AppConfig.currentActivity,
						"http://api.travel.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.scenic.products",
						params,
						new ProductListCallback(this, (Activity) context));
		
	}

	/**
	 * 显示每页商品
	 */
	protected final void showProducts() {
		// Page size is the count of leading products with quantity 0. Example: quantities
		// 0,0,1,0,0,1 give 2, stopping at the first non-zero.
		if (pageNo == 1) {
			productsPerPage = 0;
			for (int i = 0; i < products.size(); i++) {
				if (products.get(i).getQuantity() == 0) {
					productsPerPage++;
				} else {
					break;
				}
			}
		}
		// Clamps to page 1 and sets the picker, but draws nothing in this call.
		if (pageNo <= 0) {
			pageNo = 1;
			numberPicker.setNum(1);
		} else if (products != null) {
			// The productsPerPage > 0 check also prevents division by zero. Integer division
			// counts only full pages: 7 products at 2 per page gives 3 pages, so the 7th is never
			// shown.
			if (productsPerPage > 0 && pageNo <= products.size() / productsPerPage) {
				// Clears the previous page before inflating the new one.
				productLayout.removeAllViews();
				for (int i = 0; i < productsPerPage; i++) {
					final View productView = LayoutInflater.from(context).inflate(R.layout.layout_product, null);
					TextView nameView = (TextView) productView.findViewById(R.id.prod_package_name);
					TextView discountNameView = (TextView) productView.findViewById(R.id.tv_discount_name);
					TextView carDiscountView = (TextView) productView.findViewById(R.id.tv_car_discount_rate);
					TextView adultDiscountView = (TextView) productView.findViewById(R.id.tv_adult_discount_rate);
					TextView perMoneyView = (TextView) productView.findViewById(R.id.tv_child_discount_rate);
					// Example: pageNo 2 with 2 per page shows indices 2 and 3.
					ScenicProduct product = products.get((pageNo - 1) * productsPerPage + i);
					discountNameView.setText(product.getDiscount_name() == null ? ""
							: "（" + product.getDiscount_name() + "）");
					nameView.setText(product.getProduct_name() == null ? ""
							: product.getProduct_name());
					// A car rate of "0" shows 免费 and any other value shows the rate plus 折. The
					// rate must be non-null.
					carDiscountView.setText(product.getCar_discount_rate().equals("0")?"免费":product.getCar_discount_rate()
							+ "折");
					// A null adult rate shows blank on page 1 and 免费 on later pages.
					if (pageNo == 1) {
						adultDiscountView
								.setText(product.getAdult_discount_rate() == null ? ""
										: product.getAdult_discount_rate()
												+ "折");
					} else {
						adultDiscountView
								.setText(product.getAdult_discount_rate() == null ? "免费"
										: product.getAdult_discount_rate()
												+ "折");
					}
					// A per-money value of "0" shows as --, and it must be non-null.
					perMoneyView.setText(product.getPer_money().equals("0")?"--":product.getPer_money()); 
					productLayout.addView(productView);
				}
			}
			// The picker follows pageNo even when the page is out of range and the old views stay.
			numberPicker.setNum(pageNo);
		}
	}
}
