/*
 * Binds a list of activity products to list rows, each showing a banner image, name, sale price,
 * struck-through market price and a buy button whose enabled state and label depend on the sale
 * window. The sale type, time window and optional timer state are held on the adapter through
 * setters and read by getView for every row, so they apply to all products alike. saleType must be
 * set before the first getView, because it is unboxed in the comparison with 1. In flash-sale mode
 * (saleType 1) each row also shows and starts a countdown view; otherwise the end-time area is
 * hidden and the row gets a bordered background. Tapping the buy button passes that row's product
 * to the OnBuyListener.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.TimeDownV6;
import com.zenmemex.travel.android.common.TimeDownV7;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ActivityProductResult;

import java.util.Date;
import java.util.List;

/**
 * 活动模块产品列表Adapter
 */
public class ActivityProductAdapter extends ImageLoaderBaseAdapter {

	private Context context;
	private List<ActivityProductResult> products;
	private OnBuyListener listener;
	/**
	 * Computed once in the constructor from half the screen width; getView uses only index 1, as
	 * the fixed height of every row's logo image.
	 */
	private int[] imageSizes;

	/**
	 * When true, the button state comes from timerState alone and the current, start and end times
	 * are not compared.
	 */
	private boolean useTimerState = false;
	private TimeDownV6.State timerState;

	/**
	 * One sale window shared by all rows, not taken from each product; in flash-sale mode a null
	 * start or end sends every row to the sold-out branch.
	 */
	private Date currentTime, startTime, endTime;
	private Integer saleType;

	public ActivityProductAdapter(Context context,
			List<ActivityProductResult> products, OnBuyListener listener) {
		this.context = context;
		this.products = products;
		this.listener = listener;
		// 计算图片的尺寸
		imageSizes = CommonUtils.computeScaledSize(CommonUtils.screenWidth / 2,
				CommonUtils.screenWidth / 2 - CommonUtils.dpToPx(context, 32.0F),
				16, 8);
	}
	public void setUseTimerState(boolean useTimerState) {
		this.useTimerState = useTimerState;
	}

	public void setTimerState(TimeDownV6.State timerState) {
		this.timerState = timerState;
	}
	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setSaleType(Integer saleType) {
		this.saleType = saleType;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Rows are inflated only when no recycled view is offered; a recycled view carries its
		// holder in its tag, so every field below must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_activity_product, null);
			holder.contentLayout = (LinearLayout) view
					.findViewById(R.id.item_activity_product_llContent);
			holder.endTimeLayout = (LinearLayout) view
					.findViewById(R.id.item_activity_product_llEndTime);
			holder.logoImage = (RoundedImageView) view
					.findViewById(R.id.item_activity_product_ivLogo);
			holder.nameText = (TextView) view
					.findViewById(R.id.item_activity_product_tvName);
			holder.priceText = (TextView) view
					.findViewById(R.id.item_activity_product_tvPrice);
			holder.marketPriceText = (TextView) view
					.findViewById(R.id.item_activity_product_tvMarketPrice);
			holder.buyButton = (Button) view
					.findViewById(R.id.item_activity_product_btnBuy);
			holder.endDayText = (TextView) view
					.findViewById(R.id.item_activity_product_tvEndDay);
			holder.timeDown = (TimeDownV7) view
					.findViewById(R.id.td_time_down);

			// The countdown labels and text size are set only when the row is first inflated,
			// because they are the same for every product.
			holder.timeDown.setMessageSize(CommonUtils.spToPx(context, 16.0F));
			holder.timeDown.setIsDoingMsg("距结束");
			holder.timeDown.setIsNotBeginMsg("距开始");
			holder.timeDown.setIsEndMsg("已结束");
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// 设置Logo尺寸大小
		holder.logoImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, imageSizes[1]));
		// Declared final so the click listener created below captures this row's product rather
		// than whatever the view shows later.
		final ActivityProductResult product = products.get(position);

		String url = product.getBanner_rsurl();
		// Cancelling the pending load stops an image requested earlier for a recycled view from
		// replacing the placeholder set next.
		if (StringUtils.isEmpty(url)) {
			ImageLoader.getInstance().cancelDisplayTask(holder.logoImage);
			holder.logoImage
					.setImageResource(R.drawable.none_img);
		} else {
			ImageLoader.getInstance().displayImage(
					CommonUtils.withHttpPrefix(product
							.getBanner_rsurl()),
					holder.logoImage, options);
		}

		holder.nameText.setText(product.getProduct_name());
		holder.priceText.setText(product.getSale_price() + "");
		// Strike-through is added to the paint's existing flags.
		holder.marketPriceText.getPaint().setFlags(
				holder.marketPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Default from the product's salable flag; each branch below may override it.
		holder.buyButton.setEnabled(product.isSalable());
		if (saleType == 1) {// 如果是限时抢购
			// 设置原价和结束时间
			holder.marketPriceText.setText(context.getResources().getString(R.string.renminbi) + product.getMarket_price());
			holder.endTimeLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
			if (!useTimerState) {// 如果不用时间装状态
				// 设置倒计时
				if (startTime != null && endTime != null) {
					// Example: current 10:00, start 09:00, end 12:00 is inside the window, so the
					// button reads 限时抢购 and is enabled, or 已抢光 and disabled if the product is not
					// salable. At exactly 09:00 neither after() nor before() holds, so the row is
					// treated like an ended sale and the timer and button are hidden.
					holder.timeDown.setTimeRange(currentTime, startTime, endTime);
					if (currentTime.after(startTime)
							&& currentTime.before(endTime)) {
						// 设置显示倒计时
						holder.timeDown.setVisibility(View.VISIBLE);
						holder.buyButton.setVisibility(View.VISIBLE);

						// 设置按钮文字和状态
						holder.buyButton.setEnabled(true);
						holder.buyButton.setText("限时抢购");// 按钮文字
						// 如果卖完了
						if (!product.isSalable()) {
							holder.buyButton.setEnabled(false);
							holder.buyButton.setText("已抢光");

						}
					} else if (currentTime.before(startTime)) {
						holder.timeDown.setVisibility(View.VISIBLE);
						holder.buyButton.setVisibility(View.VISIBLE);
						holder.buyButton.setEnabled(false);
						holder.buyButton.setText("限时抢购");
					} else {
						// 隐藏Timer和抢购按钮
						holder.timeDown.setVisibility(View.GONE);
						holder.buyButton.setVisibility(View.GONE);
					}

					// run() is called only when the view reports it is not running, so rebinding a
					// recycled row leaves an active countdown as it is.
					if (!holder.timeDown.isRunning()) {
						holder.timeDown.run();
					}
				} else {
					holder.buyButton.setEnabled(false);
					holder.buyButton.setText("已抢光");
					holder.timeDown.setHours("已结束");
				}
			} else {
				// A null timerState falls through to the disabled 已抢光 state, like an ended sale.
				if (timerState != null && timerState == TimeDownV6.State.IS_DOING) {
					holder.buyButton.setEnabled(true);
					holder.buyButton.setText("限时抢购");// 按钮文字
				} else if (timerState != null && timerState == TimeDownV6.State.NOT_BEGIN) {
					holder.buyButton.setEnabled(false);
					holder.buyButton.setText("限时抢购");
				} else {
					holder.buyButton.setEnabled(false);
					holder.buyButton.setText("已抢光");

				}
			}
		} else {
			// 设置原价和结束时间
			if (!useTimerState) {
				// The button is enabled only when the product is salable and the current time lies
				// strictly inside the window; any null time gives 已抢光.
				if (product.isSalable()) {
					if (currentTime != null && startTime != null && endTime != null &&
							currentTime.after(startTime) && currentTime.before(endTime)) {
						holder.buyButton.setEnabled(true);
						holder.buyButton.setText("立即抢购");
					} else {
						holder.buyButton.setEnabled(false);
						holder.buyButton.setText("已抢光");
					}
				} else {
					holder.buyButton.setEnabled(false);
					holder.buyButton.setText("已抢光");
				}
			} else {
				if (timerState != null && timerState == TimeDownV6.State.IS_DOING) {
					holder.buyButton.setEnabled(true);
					holder.buyButton.setText("立即抢购");
				} else {
					holder.buyButton.setEnabled(false);
					holder.buyButton.setText("已抢光");
				}
			}

			// Only this mode prefixes the market price with 原价; flash-sale rows show just the
			// currency sign and amount.
			holder.marketPriceText
					.setText("原价"
							+ context.getResources().getString(
									R.string.renminbi)
							+ product.getMarket_price());
			holder.endTimeLayout.setVisibility(View.GONE);
			holder.contentLayout
					.setBackgroundResource(R.drawable.bg_bottom_border_bradius_drawable);
		}

		// A new listener is set on every bind so a recycled button always reports the product of
		// its current row; the click is ignored while no OnBuyListener is set.
		holder.buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (product != null && ActivityProductAdapter.this.listener != null) {
					ActivityProductAdapter.this.listener.onBuy(product);
				}
			}
		});
		return view;
	}

	/**
	 * Callback for the buy button; it receives the product object taken from the list at bind
	 * time.
	 */
	public static abstract class OnBuyListener {
		public abstract void onBuy(ActivityProductResult product);
	}

	/**
	 * Caches the row's child views so getView finds them once per inflation instead of on every
	 * bind.
	 */
	class ViewHolder {
		TimeDownV7 timeDown;
		LinearLayout contentLayout;
		LinearLayout endTimeLayout;
		RoundedImageView logoImage;
		TextView nameText;
		TextView priceText;
		TextView marketPriceText;
		TextView endDayText;
		Button buyButton;
	}
}
