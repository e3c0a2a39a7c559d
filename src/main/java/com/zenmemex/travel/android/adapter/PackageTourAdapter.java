/*
 * Binds a list of PackageTourResult objects to rows of a list, one inflated item_package_tour
 * layout per tour. getView reuses recycled rows through a TourViewHolder kept in the view tag,
 * then fills logo, name, group size, price and status for the tour at that position. It also wires
 * two buttons. Share calls back into the hosting context as a ShareDetailActivity. Detail starts
 * PackageTourDetailActivity with the tour's id and view_url. The list passed to the constructor is
 * kept as given, not copied.
 */
package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.PackageTourDetailActivity;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.PackageTourResult;

import java.util.List;

public class PackageTourAdapter extends ImageLoaderBaseAdapter {
    /**
     * Used both to inflate rows and as the click target, so it must be a ShareDetailActivity for
     * the share button and an Activity for the detail button.
     */
    private Context context;
    private List<PackageTourResult> tours;

    public PackageTourAdapter(Context context, List<PackageTourResult> tours) {
        this.context = context;
        this.tours = tours;
    }

    @Override
    public int getCount() {
        return tours.size();
    }

    @Override
    public Object getItem(int position) {
        return tours.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id refers to a different tour once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TourViewHolder viewHolder;
        // Inflation and the findViewById lookups happen only for a new row; a recycled row gets
        // the same views back from its tag.
        if (convertView == null) {
            viewHolder = new TourViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_package_tour, null);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.item_package_tour_iv_logo);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_package_tour_tv_name);
            viewHolder.peopleView = (TextView) convertView.findViewById(R.id.item_package_tour_tv_people);
            viewHolder.priceLayout = (LinearLayout) convertView.findViewById(R.id.item_package_tour_ll_price);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.item_package_tour_tv_price);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.item_package_tour_tv_status);
            viewHolder.shareButton = (Button) convertView.findViewById(R.id.item_package_tour_btn_share);
            viewHolder.detailButton = (Button) convertView.findViewById(R.id.item_package_tour_btn_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TourViewHolder) convertView.getTag();
        }

        // Declared final so the listeners can capture it; both listeners are replaced on every
        // bind, so a recycled row's buttons act on the tour it now shows.
        final PackageTourResult tour = tours.get(position);
        // Null url, name and logo are passed as empty strings; the product name fills two
        // arguments; getId() is called with toString(), so the id must not be null.
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShareDetailActivity) context).share(
                        tour.getView_url() == null ? "" : tour.getView_url(),
                        tour.getProduct_name() == null ? "" : tour.getProduct_name(),
                        tour.getProduct_name() == null ? "" : tour.getProduct_name(),
                        tour.getLogo_rsurl() == null ? "" : tour.getLogo_rsurl(),
                        tour.getId().toString());
            }
        });
        viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PackageTourDetailActivity.class);
                intent.putExtra("id", tour.getId().toString());
                // view_url is passed as is and may be null, unlike in the share call.
                intent.putExtra("view_url", tour.getView_url());
                ((Activity) context).startActivity(intent);
            }
        });

        String logoUrl = tours.get(position).getLogo_rsurl();
        // Cancelling first stops an image still loading for the row's earlier tour from replacing
        // the none_img placeholder when it arrives.
        if (StringUtils.isEmpty(logoUrl)) {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.logoView);
            viewHolder.logoView.setImageResource(R.drawable.none_img);
        } else {
            // options is the display option set inherited from ImageLoaderBaseAdapter; the URL
            // goes through CommonUtils.withHttpPrefix before loading.
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(logoUrl), viewHolder.logoView, options);
        }

        viewHolder.nameView.setText(tours.get(position).getProduct_name());

        Integer number = tours.get(position).getSetup_group_number();
        // A group size of 8 shows "8人团"; null sets empty text so a recycled row does not keep the
        // old size.
        viewHolder.peopleView.setText(number == null ? "" : (number + "人团"));

        // Visibility is set in both branches because a recycled row may still carry the other
        // state.
        if (tours.get(position).getGroup_price() != null) {
            viewHolder.priceLayout.setVisibility(View.VISIBLE);
            viewHolder.priceView.setText(tours.get(position).getGroup_price().toString());
        } else {
            viewHolder.priceLayout.setVisibility(View.GONE);
        }
        viewHolder.statusView.setText(tours.get(position).getState_label());
        return convertView;
    }

    /**
     * Caches a row's child views so binding skips the lookups; it is stored with setTag on the
     * row.
     */
    class TourViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView peopleView;
        LinearLayout priceLayout;
        TextView priceView;
        TextView statusView;
        Button shareButton;
        Button detailButton;
    }
}
