package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The price of a SKU on one date (price calendar). The server sends the date as tour_date
 * ("yyyy-MM-dd", possibly followed by a time); entries built on the client only get a Date. Each of
 * getTour_date and getDate falls back to the other form, so both work for either kind of entry.
 */
public class PriceListResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private String tour_date; // 日期, "yyyy-MM-dd..."
    private Date date; // 日期, set on the client
    private boolean salable; // 是否可售
    private BigDecimal sale_price; // 销售价
    private BigDecimal child_price; // 儿童价, null when there is none

    /**
     * The date as "yyyy-MM-dd..." text; for an entry that only has a Date, that Date formatted as
     * "yyyy-MM-dd". Null when neither is set.
     */
    public String getTour_date() {
        if (tour_date == null && date != null) {
            return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date);
        }
        return tour_date;
    }

    /**
     * The date; for an entry that only has tour_date, its "yyyy-MM-dd" part at 00:00 local time.
     * Null when neither is set or tour_date cannot be read.
     */
    public Date getDate() {
        if (date == null && tour_date != null && tour_date.length() >= DATE_PATTERN.length()) {
            try {
                return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault())
                        .parse(tour_date.substring(0, DATE_PATTERN.length()));
            } catch (ParseException e) {
                return null;
            }
        }
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isSalable() {
        return salable;
    }

    public void setSalable(boolean salable) {
        this.salable = salable;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public BigDecimal getChild_price() {
        return child_price;
    }
}
