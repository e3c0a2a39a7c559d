/*
 * Lists the departure points passed in the "departs" intent extra and returns the one the user
 * picks. Touching a row stores that point through setSelectedDepart and turns its check mark
 * green, and every other mark the adapter has recorded goes white. The right "完成" button returns
 * the stored point as the "depart" extra with RESULT_OK and closes the screen. If no point has
 * been picked yet, the button shows a toast and the screen stays open.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.product.ProductDepart;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择集合地点
 *
 */
public class GetOnActivity extends DetailActivity {

	private List<ProductDepart> departs;
	private ProductDepart selectedDepart;

	private ListView listView;
	private GetOnAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_on);
		// This is an unchecked cast of the serialized extra. If the extra is missing, the null
		// check below puts an empty list in its place, so getCount returns 0 and the screen shows
		// no rows.
		departs = (List<ProductDepart>) getIntent().getSerializableExtra(
				"departs");
		if (departs == null) {
			departs = new ArrayList<ProductDepart>();
		}
		initView();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		setTitle("选择地点");

		setRight1Button(true);
		setRight1Button("完成");
		setRight1ButtonColor(R.color.green);
		setRight1Button(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectedDepart is set only by a touch on a row, so it stays null until the user
				// touches one.
				if (selectedDepart == null) {
					ToastUtils.showToast(context, "请选择集中地点");
					return;
				}
				Intent result = new Intent();
				result.putExtra("depart", selectedDepart);
				setResult(RESULT_OK, result);
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.lv_get_on);
		adapter = new GetOnAdapter(departs);
		listView.setAdapter(adapter);
	}

	class GetOnAdapter extends BaseAdapter {

		private List<ProductDepart> departs;
		/**
		 * These are the check mark views that the touch handler resets to white before it
		 * highlights the touched row.
		 */
		private List<MyTextView> checkedViews;

		public GetOnAdapter(List<ProductDepart> departs) {
			this.departs = departs;
			checkedViews = new ArrayList<MyTextView>();
		}

		@Override
		public int getCount() {
			return departs.size();
		}

		@Override
		public Object getItem(int position) {
			return departs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_get_on, null);
				// the holder attaches itself to the view as its tag
				@SuppressWarnings("unused")
				GetOnViewHolder holder = new GetOnViewHolder(convertView);
			}

			final GetOnViewHolder holder = (GetOnViewHolder) convertView
					.getTag();
			final ProductDepart depart = departs.get(position);
			holder.addressText.setText(depart.getGather_address());
			holder.timeText.setText(depart.getGather_time());

			// The mark is painted white on every bind, whatever selectedDepart holds.
			holder.checkedText.setTextColor(context.getResources().getColor(
					R.color.white));
			// Every getView call appends here, including calls that rebind a recycled view. The
			// same mark can be listed more than once, and the reset loop simply recolors it again.
			checkedViews.add(holder.checkedText);

			convertView.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The selection changes as soon as a finger lands, before any click.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setSelectedDepart(depart);
						for (int i = 0; i < checkedViews.size(); i++) {
							checkedViews.get(i).setTextColor(
									context.getResources().getColor(
											R.color.white));
						}
						holder.checkedText.setTextColor(context.getResources()
								.getColor(R.color.green));

					}
					// Returning false does not consume the touch, so the row's normal click and
					// press handling still runs.
					return false;
				}
			});

			return convertView;
		}

		class GetOnViewHolder {
			TextView addressText;
			TextView timeText;
			MyTextView checkedText;

			public GetOnViewHolder(View view) {
				addressText = (TextView) view.findViewById(R.id.tv_flag);
				timeText = (TextView) view.findViewById(R.id.tv_site);
				checkedText = (MyTextView) view.findViewById(R.id.mtv_checked);
				view.setTag(this);
			}

		}

	}

	/**
	 * The touch listener calls this, and the finish button reads the field.
	 */
	public void setSelectedDepart(ProductDepart selectedDepart) {
		this.selectedDepart = selectedDepart;
	}
}
