package com.zenmemex.travel.android.vo.product;

import com.zenmemex.travel.android.vo.BaseVo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An add item (upgrade) that can be bought with a sku. With count mode 1 the buyer chooses the
 * count; with any other mode the count follows the number of people the order is for.
 */
public class AddItem extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** count mode in which the buyer chooses the count */
    private static final int COUNT_MODE_BY_CHOICE = 1;

    /** item id */
    private long id;

    /** item name */
    private String item_name;

    /** price of one item */
    private BigDecimal item_price;

    /** 1: the buyer chooses the count; other values: one item per person */
    private int count_mode;

    /** 1 when at least one item must be bought (count mode 1) */
    private int is_required;

    /** remarks shown as a tip */
    private String remarks;

    public long getId() {
        return id;
    }

    public String getItem_name() {
        return item_name;
    }

    public BigDecimal getItem_price() {
        return item_price;
    }

    public int getCount_mode() {
        return count_mode;
    }

    public int getIs_required() {
        return is_required;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * The count of this item for an order.
     *
     * @param count    number of units ordered (packages, or people when each unit is one person)
     * @param adults   adults in one unit
     * @param children children in one unit
     * @return count itself in count mode 1; otherwise one item per person: count * (adults +
     * children), or count when a unit has no people given
     */
    public int getOrderCount(int count, int adults, int children) {
        if (count_mode == COUNT_MODE_BY_CHOICE) {
            return count;
        }
        int people = adults + children;
        return people > 0 ? count * people : count;
    }
}
