package com.zenmemex.travel.android.utils;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.common.Scroller.ScrollableItem;
import com.zenmemex.travel.android.vo.CityItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地城市列表: the cities of assets/cities.json (城市名 nickName, 全拼 fullName), in pinyin order.
 * The parsed list is kept while memory allows, so reopening the picker does not read the file
 * again.
 */
public class CityDataUtils {

    private static final String CITY_FILE = "cities.json";

    private static SoftReference<List<CityItem>> cache;

    /**
     * A new list of all cities; empty when the file cannot be read.
     */
    public static List<ScrollableItem> loadCities() {
        List<CityItem> cities = cache == null ? null : cache.get();
        if (cities == null) {
            cities = readCities();
            cache = cities.isEmpty() ? null : new SoftReference<List<CityItem>>(cities);
        }
        return new ArrayList<ScrollableItem>(cities);
    }

    /**
     * The given list, loaded again when it is null or empty.
     */
    public static List<ScrollableItem> refreshCities(List<ScrollableItem> cities) {
        if (cities == null || cities.isEmpty()) {
            return loadCities();
        }
        return cities;
    }

    /**
     * Lets go of the shared parsed copy; the caller keeps (and gets back) its own list.
     */
    public static List<ScrollableItem> releaseCities(List<ScrollableItem> cities) {
        cache = null;
        return cities;
    }

    private static List<CityItem> readCities() {
        InputStream in = null;
        try {
            in = ApplicationWeekend.getInstance().getAssets().open(CITY_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            List<CityItem> cities = JsonHelper.fromJsonType(out.toString("UTF-8"),
                    new TypeToken<List<CityItem>>() {
                    }.getType());
            if (cities != null) {
                return cities;
            }
        } catch (IOException e) {
            Logger.logError("Fail to read " + CITY_FILE);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return new ArrayList<CityItem>();
    }
}
