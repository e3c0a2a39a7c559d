package com.zenmemex.travel.android.vo.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmemex.travel.android.vo.BaseVo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An insurance that can be bought with a sku. With count mode 1 one insurance is bought per
 * order; with any other mode one per person. Parcelable, because InsuranceDetailActivity reads it
 * with getParcelableExtra("insurance").
 */
public class Insurance extends BaseVo implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    /** count mode in which the count is the order count itself */
    private static final int COUNT_MODE_BY_ORDER = 1;

    /** insurance id */
    private Long id;

    /** insurance name */
    private String name;

    /** price of one insurance */
    private BigDecimal sale_price;

    /** description, HTML */
    private String descs;

    /** 1: one per order; other values: one per person */
    private int count_mode;

    public Insurance() {
    }

    private Insurance(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        String price = in.readString();
        sale_price = price == null ? null : new BigDecimal(price);
        descs = in.readString();
        count_mode = in.readInt();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public String getDescs() {
        return descs;
    }

    public int getCount_mode() {
        return count_mode;
    }

    /**
     * The count of this insurance for an order.
     *
     * @param count    number of units ordered (packages, or people when each unit is one person)
     * @param adults   adults in one unit
     * @param children children in one unit
     * @return count itself in count mode 1; otherwise one per person: count * (adults +
     * children), or count when a unit has no people given
     */
    public int getOrderCount(int count, int adults, int children) {
        if (count_mode == COUNT_MODE_BY_ORDER) {
            return count;
        }
        int people = adults + children;
        return people > 0 ? count * people : count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(sale_price == null ? null : sale_price.toPlainString());
        dest.writeString(descs);
        dest.writeInt(count_mode);
    }

    /** Rebuilds an Insurance written by writeToParcel. */
    public static final Parcelable.Creator<Insurance> CREATOR =
            new Parcelable.Creator<Insurance>() {
        @Override
        public Insurance createFromParcel(Parcel in) {
            return new Insurance(in);
        }

        @Override
        public Insurance[] newArray(int size) {
            return new Insurance[size];
        }
    };
}
