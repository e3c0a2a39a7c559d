// Stand-in backend: the price calendar of a sku, read by the product, booking and itinerary methods.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import static server.StandInServer.num;
import static server.StandInServer.str;

/**
 * The price calendar of a sku (see the skus table): open from today for days_ahead days unless
 * salable is false or the weekday is closed (closed_weekdays, 1 = Monday); daily_stock less the
 * counts of the orders (not cancelled) of the date; sale_price, or weekend_price on Saturday and Sunday.
 */
final class SkuCalendar {

    private SkuCalendar() {
    }

    /** Whether the calendar of sku is open on d (before its stock is counted). */
    static boolean open(JsonObject sku, LocalDate d) {
        LocalDate today = LocalDate.now();
        if (sku.has("salable") && !sku.get("salable").getAsBoolean()) return false;
        if (d.isBefore(today) || !d.isBefore(today.plusDays(num(sku, "days_ahead")))) return false;
        return !StandInServer.strings(sku.getAsJsonArray("closed_weekdays")).contains(String.valueOf(d.getDayOfWeek().getValue()));
    }

    /** daily_stock less the counts of the orders (not cancelled) using the date (their dates, else tour_date). */
    static int stockLeft(StandInServer s, JsonObject sku, LocalDate d) {
        long used = 0;
        for (JsonObject o : s.rows("orders")) {
            if (num(o, "sku_id") != num(sku, "id") || num(o, "state") < 0) continue;
            List<String> dates = StandInServer.strings(o.getAsJsonArray("dates"));
            if (dates.isEmpty() && str(o, "tour_date") != null) dates.add(str(o, "tour_date"));
            for (String date : dates) {
                if (date.equals(d.toString())) used += num(o, "order_count");
            }
        }
        return (int) Math.max(0, num(sku, "daily_stock") - used);
    }

    /** Whether sku can be sold on d: open, with stock left. */
    static boolean salableOn(StandInServer s, JsonObject sku, LocalDate d) {
        return open(sku, d) && stockLeft(s, sku, d) > 0;
    }

    /** sale_price, or weekend_price on Saturday and Sunday (when the sku has one); null if none. */
    static BigDecimal priceOn(JsonObject sku, LocalDate d) {
        boolean weekend = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
        JsonElement price = sku.get(weekend && sku.has("weekend_price") ? "weekend_price" : "sale_price");
        return price == null || price.isJsonNull() ? null : price.getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /** The first day of [from, to] (within the calendar) that can be sold, or null. */
    static LocalDate firstSalableDay(StandInServer s, JsonObject sku, LocalDate from, LocalDate to) {
        LocalDate today = LocalDate.now();
        LocalDate last = today.plusDays(num(sku, "days_ahead") - 1);
        if (to.isAfter(last)) to = last;
        for (LocalDate day = from.isBefore(today) ? today : from; !day.isAfter(to); day = day.plusDays(1)) {
            if (salableOn(s, sku, day)) return day;
        }
        return null;
    }

    /** The first day from today that can be sold, or null. */
    static LocalDate firstSalableDay(StandInServer s, JsonObject sku) {
        LocalDate today = LocalDate.now();
        return firstSalableDay(s, sku, today, today.plusDays(Math.max(0, num(sku, "days_ahead") - 1)));
    }
}
