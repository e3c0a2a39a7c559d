// Stand-in backend: the API methods of custom itineraries, maps, routes and driving (see StandInServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The methods of custom itineraries, maps, routes and driving, registered by name on the server.
 * Data: travel_items (places, each with the ids of its skus in the skus table) and travels
 * (itineraries made of days of places); see the _itinerary_comment in data.json. Skus are
 * answered and priced as the product methods do (ProductMethods.skuView, SkuCalendar.salableOn).
 */
final class ItineraryMethods {

    private final StandInServer server;

    private ItineraryMethods(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        ItineraryMethods m = new ItineraryMethods(server);
        server.methods.put("emall.travel.search", m::travelSearch);
        server.methods.put("emall.travel.get", m::travelGet);
        server.methods.put("emall.travelitem.search", m::travelItemSearch);
        server.methods.put("emall.travel.list", m::travelList);
    }

    // ---------------------------------------------------------------- methods

    /**
     * emall.travel.search: the itineraries (not the members' own) that pass tags, hotel_level,
     * tour_date (every sku usable that day) and distance (km from longitude/latitude to the first
     * located place), nearest first when a position is given; one page, each with its days and
     * the default skus of its places.
     */
    private JsonElement travelSearch(StandInServer.Call c) {
        List<String> tags = StandInServer.split(c.str("tags"));
        List<String> levels = StandInServer.split(c.str("hotel_level"));
        String tourDate = tourDate(c);
        Double lng = c.decimal("longitude");
        Double lat = c.decimal("latitude");
        double[] range = StandInServer.distanceRange(c.str("distance"));
        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonObject travel : server.rows("travels")) {
            if (travel.has("member_id")) continue;
            if (!tags.isEmpty() && Collections.disjoint(tags, StandInServer.split(StandInServer.str(travel, "tags")))) continue;
            JsonObject answer = itinerary(travel, null, tourDate);
            List<JsonObject> places = places(answer);
            if (!levels.isEmpty() && !hasHotelOfLevel(places, levels)) continue;
            if (tourDate != null && !allSalable(places)) continue;
            double km = 0;
            if (lng != null && lat != null) {
                JsonObject first = firstLocated(places);
                if (first == null) continue;
                km = StandInServer.distanceKm(lat, lng, Double.parseDouble(StandInServer.str(first, "latitude")),
                        Double.parseDouble(StandInServer.str(first, "longitude")));
                if (range != null && (km < range[0] || km > range[1])) continue;
            }
            answer.addProperty("distance", Math.round(km * 100) / 100.0);
            matches.add(answer);
        }
        if (lng != null && lat != null) {
            Collections.sort(matches, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
                }
            });
        }
        return server.page(c, matches);
    }

    /**
     * emall.travel.get: one itinerary by id with its days and places; with get_sku=1 each place
     * carries its sku: the one named by items[i].id / items[i].sku_id when given (it must be one
     * of that place's skus), else the place's own choice, else its first salable sku.
     */
    private JsonElement travelGet(StandInServer.Call c) {
        c.need("id");
        long id = c.number("id");
        JsonObject travel = StandInServer.byId(server.rows("travels"), id);
        if (travel == null) {
            throw new StandInServer.Refusal("BIZ_ERR_NOT_FOUND", "行程不存在: " + id);
        }
        JsonObject chosen = new JsonObject();
        for (int i = 0; c.str("items[" + i + "].id") != null; i++) {
            Long itemId = c.number("items[" + i + "].id");
            Long skuId = c.number("items[" + i + "].sku_id");
            if (skuId == null) continue;
            JsonObject item = StandInServer.byId(server.rows("travel_items"), itemId);
            if (item == null || StandInServer.byId(skusOf(item), skuId) == null) {
                throw new StandInServer.Refusal("BIZ_ERR_NOT_FOUND", "规格不存在: " + skuId);
            }
            chosen.addProperty(String.valueOf(itemId), skuId);
        }
        JsonObject answer = itinerary(travel, chosen, null);
        if (!"1".equals(c.str("get_sku"))) {
            for (JsonObject place : places(answer)) {
                place.remove("sku");
            }
        }
        return answer;
    }

    /**
     * emall.travelitem.search: the places of base_type (ticket|food|hotel) within distance km
     * (default 0-10) of longitude/latitude, nearest first, filtered by tags, hotel_level and
     * tour_date (the default sku usable that day); each with its default sku and distance.
     */
    private JsonElement travelItemSearch(StandInServer.Call c) {
        String baseType = c.need("base_type");
        List<String> tags = StandInServer.split(c.str("tags"));
        List<String> levels = StandInServer.split(c.str("hotel_level"));
        String tourDate = tourDate(c);
        Double lng = c.decimal("longitude");
        Double lat = c.decimal("latitude");
        double[] range = StandInServer.distanceRange(c.str("distance"));
        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonObject item : server.rows("travel_items")) {
            if (!baseType.equals(StandInServer.str(item, "theme"))) continue;
            if (!tags.isEmpty() && Collections.disjoint(tags, StandInServer.split(StandInServer.str(item, "tags")))) continue;
            JsonObject place = place(item, null, null, tourDate);
            JsonObject sku = place.has("sku") && place.get("sku").isJsonObject() ? place.getAsJsonObject("sku") : null;
            if (!levels.isEmpty() && !levels.contains(StandInServer.str(item, "hotel_level"))) continue;
            if (tourDate != null && sku != null && !sku.get("salable").getAsBoolean()) continue;
            if (lng != null && lat != null) {
                double km = StandInServer.distanceKm(lat, lng, Double.parseDouble(StandInServer.str(item, "latitude")),
                        Double.parseDouble(StandInServer.str(item, "longitude")));
                if (range != null && (km < range[0] || km > range[1])) continue;
                place.addProperty("distance", Math.round(km * 100) / 100.0);
            }
            matches.add(place);
        }
        if (lng != null && lat != null) {
            Collections.sort(matches, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
                }
            });
        }
        return server.page(c, matches);
    }

    /** emall.travel.list: the session member's own itineraries (seeded or saved by emall.travel.save), newest first, one page. */
    private JsonElement travelList(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject travel : server.rows("travels")) {
            if (travel.has("member_id") && StandInServer.num(travel, "member_id") == StandInServer.num(member, "id")) {
                mine.add(travel);
            }
        }
        StandInServer.sortedDesc(mine, "id");
        List<JsonObject> answers = new ArrayList<JsonObject>();
        for (JsonObject travel : mine) {
            answers.add(itinerary(travel, null, null));
        }
        return server.page(c, answers);
    }

    // ---------------------------------------------------------------- building answers

    /**
     * An itinerary as the app reads it (TravelItinerary): travel_id, title, highlights and its
     * days, each place filled in from travel_items at its timer.
     */
    private JsonObject itinerary(JsonObject travel, JsonObject chosen, String tourDate) {
        JsonObject out = new JsonObject();
        out.add("travel_id", travel.get("id"));
        out.add("title", travel.get("title"));
        out.add("tags", travel.get("tags"));
        out.add("point_intro", travel.get("point_intro"));
        out.add("point_desc", travel.get("point_desc"));
        out.add("points", travel.has("points") ? travel.get("points").deepCopy() : new JsonArray());
        JsonArray days = new JsonArray();
        // A member's itinerary saved by emall.travel.save keeps its days as travel_notes, the
        // day's places in order ({id, timer, sku_id}); that is the newer form when both are there.
        boolean saved = travel.has("travel_notes");
        JsonArray dayRows = travel.getAsJsonArray(saved ? "travel_notes" : "travels");
        for (int d = 0; dayRows != null && d < dayRows.size(); d++) {
            JsonObject day = dayRows.get(d).getAsJsonObject();
            JsonObject outDay = new JsonObject();
            outDay.addProperty("cur_day", saved ? d + 1 : StandInServer.num(day, "cur_day"));
            outDay.add("address", day.get("address"));
            JsonArray items = new JsonArray();
            for (JsonElement ie : day.getAsJsonArray("items")) {
                JsonObject ref = ie.getAsJsonObject();
                JsonObject item = StandInServer.byId(server.rows("travel_items"), StandInServer.num(ref, "id"));
                if (item == null) continue;
                if (!outDay.has("address") || outDay.get("address").isJsonNull()) {
                    outDay.add("address", item.get("merchant_city"));
                }
                Long skuId = null;
                if (chosen != null && chosen.has(String.valueOf(StandInServer.num(ref, "id")))) {
                    skuId = chosen.get(String.valueOf(StandInServer.num(ref, "id"))).getAsLong();
                } else if (ref.has("sku_id")) {
                    skuId = StandInServer.num(ref, "sku_id");
                }
                items.add(place(item, StandInServer.str(ref, "timer"), skuId, tourDate));
            }
            outDay.add("items", items);
            days.add(outDay);
        }
        out.add("travels", days);
        return out;
    }

    /** A place (TravelItinerary.Item) with its sku: the given one, else the first salable, else the first. */
    private JsonObject place(JsonObject item, String timer, Long skuId, String tourDate) {
        JsonObject out = item.deepCopy();
        out.remove("sku_ids");
        out.remove("tags");
        if (timer != null) {
            out.addProperty("timer", timer);
        }
        JsonObject sku = null;
        for (JsonObject s : skusOf(item)) {
            if (skuId != null ? StandInServer.num(s, "id") == skuId : salable(s, tourDate)) {
                sku = s;
                break;
            }
        }
        if (sku == null && skuId == null && !skusOf(item).isEmpty()) {
            sku = skusOf(item).get(0);
        }
        if (sku != null) {
            out.add("sku", skuAnswer(sku, tourDate));
        }
        return out;
    }

    /**
     * A sku as ProductSku / TravelItinerary.Sku read it (as emall.sku.get answers it), salable on
     * the tour date when one is given.
     */
    private JsonObject skuAnswer(JsonObject sku, String tourDate) {
        JsonObject out = ProductMethods.skuView(server, sku);
        if (tourDate != null) {
            out.addProperty("salable", salable(sku, tourDate));
        }
        return out;
    }

    /** Sellable on the tour date by the sku's price calendar, or on some day from today when none. */
    private boolean salable(JsonObject sku, String tourDate) {
        if (tourDate == null) {
            return ProductMethods.skuView(server, sku).get("salable").getAsBoolean();
        }
        return SkuCalendar.salableOn(server, sku, LocalDate.parse(tourDate));
    }

    /** The skus a place can be bought with (its sku_ids in the skus table). */
    private List<JsonObject> skusOf(JsonObject item) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : StandInServer.strings(item.getAsJsonArray("sku_ids"))) {
            JsonObject sku = StandInServer.byId(server.rows("skus"), Long.parseLong(id));
            if (sku != null) out.add(sku);
        }
        return out;
    }

    private static List<JsonObject> places(JsonObject itinerary) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement day : itinerary.getAsJsonArray("travels")) {
            for (JsonElement item : day.getAsJsonObject().getAsJsonArray("items")) {
                out.add(item.getAsJsonObject());
            }
        }
        return out;
    }

    private static boolean hasHotelOfLevel(List<JsonObject> places, List<String> levels) {
        for (JsonObject p : places) {
            if ("hotel".equals(StandInServer.str(p, "theme")) && levels.contains(StandInServer.str(p, "hotel_level"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean allSalable(List<JsonObject> places) {
        for (JsonObject p : places) {
            if (p.has("sku") && !p.getAsJsonObject("sku").get("salable").getAsBoolean()) return false;
        }
        return true;
    }

    private static JsonObject firstLocated(List<JsonObject> places) {
        for (JsonObject p : places) {
            if (StandInServer.str(p, "latitude") != null && StandInServer.str(p, "longitude") != null) return p;
        }
        return null;
    }

    /** tour_date as yyyy-MM-dd, or null; any other form is refused. */
    private static String tourDate(StandInServer.Call c) {
        String value = c.str("tour_date");
        if (value == null) return null;
        try {
            return LocalDate.parse(value).toString();
        } catch (DateTimeParseException e) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数格式错误: tour_date=" + value);
        }
    }
}
