/*
 * Shows a one-month price calendar for a SKU and returns the tapped date, as a PriceListResult in
 * the "date" extra, but only when that date is salable. onResume starts InitTask once. InitTask
 * reads the intent extras and either draws the calendar from a passed date_list or calls
 * loadMonthPrices, which serves a month from priceCache or posts to the price-list API.
 * PriceResponseHandler filters the reply by the end-date and delay flags and caches it under the
 * month key taken when the request was made. It redraws only if that key is still currentMonthKey.
 * Month paging comes back through onPreviousMonth and onNextMonth, and DateConfig.orderMode
 * carries the booking flag while the activity lives.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.date.DatePickerDialog;
import com.zenmemex.travel.android.common.date.DateConfig;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.PriceListResult;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDateActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    private LinearLayout calendarContainer;
    /**
     * Keyed by the year-month prefix of a request's start date (first seven characters); only
     * PriceResponseHandler writes to it.
     */
    private Map<String, List<PriceListResult>> priceCache = new HashMap<>();
    private Calendar currentCalendar;
    private Calendar todayCalendar;
    /**
     * Month key of the latest request; stale replies are checked against it, and onDateSet looks
     * up prices under it.
     */
    private String currentMonthKey;

    private long skuId;
    private String currentDate;
    private boolean isEndDate; //是否为选择结束日期
    private boolean isDelay;   //是否为选择出发延期
    /**
     * Set once the end-date trimming in onSuccess has run; after that, end-date replies that reach
     * the trimming branch cache nothing.
     */
    private boolean firstSalableFound;

    private List<PriceListResult> dateList;
    /**
     * Same entries as dateList grouped by tour_date's year-month prefix; read only by
     * loadMonthPrices in date_list mode.
     */
    private Map<String, List<PriceListResult>> dateListByMonth;

    private int partnerId;

    private boolean dataLoaded;
    private boolean isWeekendMode;

    /**
     * 是否为订单模式
     */
    private int bookingOrder = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
        setTitle("选择日期");

        // The extra key is read as "booking_orrder" and mapped to 1 or 0.
        bookingOrder = getIntent().getBooleanExtra("booking_orrder",false)?1:0;
        DateConfig.orderMode = bookingOrder; //将是否为订单模式的状态写到静态类控制

        //合作商id
        partnerId = getIntent().getIntExtra("partner_id", -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //将订单模式状态从设置静态类中清除
        DateConfig.orderMode = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // dataLoaded is set here before InitTask starts, so the calendar is built once and not on
        // every resume.
        if (!dataLoaded) {
            dataLoaded = true;
            new InitTask().execute();
        }
    }

    /**
     * 在后台读取Intent参数，然后显示日历
     */
    class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            dataLoaded = true;
            skuId = getIntent().getLongExtra("sku_id", 0);
            currentDate = getIntent().getStringExtra("current_date");
            isEndDate = getIntent().getBooleanExtra("is_end_date", false);
            isDelay = getIntent().getBooleanExtra("is_delay", false);
            // Whether this is null decides the mode: a passed list means no network requests, null
            // means prices are fetched per month.
            dateList = (List<PriceListResult>) getIntent().getSerializableExtra("date_list");

            // Groups the passed list by month for loadMonthPrices. This map is filled here before
            // onPostExecute, which does not use it; the first screen works straight from
            // dateList.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (dateList != null) {
                        dateListByMonth = new HashMap<>();
                        for (PriceListResult price : dateList) {
                            // The key is the first seven characters of tour_date, which must line
                            // up with the prefix loadMonthPrices takes from formatCalendarDate.
                            String key = price.getTour_date().substring(0, 7);
                            List<PriceListResult> prices = dateListByMonth.get(key);
                            // Get-or-create: the first price of a month starts a new list, and
                            // later prices of that month append to it.
                            if (prices == null) {
                                prices = new ArrayList<>();
                            }
                            prices.add(price);
                            dateListByMonth.put(key, prices);
                        }
                    }
                }
            }).run();
            // The Runnable above is invoked with run(), not start(), so no thread is started and
            // dateListByMonth is complete before this line.
            isWeekendMode = ApplicationWeekend.isWeekendMode();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            calendarContainer = (LinearLayout) findViewById(R.id.select_date);
            if (dateList != null) {
                Calendar calendar = Calendar.getInstance();
                if (dateList.size() > 0) {
                    calendar.setTime(dateList.get(0).getDate());
                    // Caps the first screen at 31 entries, e.g. 45 entries show the first 31 and
                    // 20 entries show all 20; these can span two months.
                    List<PriceListResult> prices = dateList.subList(0, dateList.size() < 31 ? dateList.size() : 31);
                    showCalendar(prices, calendar);
                } else {
                    // An empty list still draws a calendar for today, just with no prices.
                    showCalendar(null, calendar);
                }
            } else {
                // todayCalendar is set only on this network path; loadMonthPrices reads it only
                // after its date_list check, so that path never needs it.
                todayCalendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(currentDate)) {
                    currentCalendar = CommonUtils.parseCalendar(currentDate);
                }
                loadMonthPrices(currentCalendar == null ? todayCalendar : currentCalendar);
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        //保存选中日期
        PriceListResult price = null;
        // Builds the same yyyy-MM-dd form as the price entries; month is zero-based, so month 4,
        // day 7 gives "-05-07".
        String date = year + "-" + padZero(month + 1) + "-" + padZero(day);
        if (dateList == null) {
            // Without date_list, the lookup uses only the last requested month's cached prices.
            List<PriceListResult> prices = priceCache.get(currentMonthKey);
            price = CommonUtils.findPriceByDate(date, prices);
        } else {
            price = CommonUtils.findPriceByDate(date, dateList);
        }
        // A missing or unsalable date is ignored and the calendar stays open.
        if (price != null && price.isSalable()) {
            Intent intent = new Intent();
            intent.putExtra("date", price);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12".
     */
    public String padZero(int value) {
        if (value < 10) {
            return "0" + value;
        }
        return "" + value;
    }

    @Override
    public void onPreviousMonth(Calendar calendar) {
        // Mutates the calendar passed in and moves it to day 1, so an ordinary month starts its
        // request at the first day.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        loadMonthPrices(calendar);
    }

    @Override
    public void onNextMonth(Calendar calendar) {
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        loadMonthPrices(calendar);
    }

    // 显示指定月份的价格，未缓存时从网络加载
    private void loadMonthPrices(Calendar calendar) {
        // date_list mode never hits the network; a month with no entries yields null and an empty
        // calendar.
        if (dateList != null) {
            String key = CommonUtils.formatCalendarDate(calendar).substring(0, 7);
            List<PriceListResult> prices = dateListByMonth.get(key);
            showCalendar(prices, calendar);
            return;
        }
        // sku_id defaults to 0 when absent, which shows an empty calendar instead of requesting.
        if (skuId == 0) {
            // no data
            showCalendar(null, calendar);
            return;
        }
        Logger.logError("calendar: " + CommonUtils.formatCalendarDate(calendar));
        String startDate = "";
        // Default window is 31 days from the start date, enough for any month.
        int day_limit = 31;
        // For today's month the window starts at today (or at currentCalendar when choosing an end
        // date), covering the rest of the month inclusive, e.g. day 10 gives 31 - 10 + 1 = 22
        // days. The calendar is swapped so the dialog opens on that day.
        if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)) {
            if (!isEndDate) {
                startDate = CommonUtils.formatCalendarDate(todayCalendar);
                day_limit = 31 - todayCalendar.get(Calendar.DAY_OF_MONTH);
                calendar = todayCalendar;
            } else {
                // This branch relies on currentCalendar having been parsed from current_date.
                startDate = CommonUtils.formatCalendarDate(currentCalendar);
                day_limit = 31 - currentCalendar.get(Calendar.DAY_OF_MONTH);
                calendar = currentCalendar;
            }
            day_limit += 1;
        } else {
            // For the month that holds the current date, the dialog opens on currentCalendar
            // rather than on the paged calendar.
            if (currentCalendar != null && calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)) {
                if (!isEndDate) {
                    // Day 1 is set on the passed calendar only to form startDate; it is replaced
                    // by currentCalendar just below.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    startDate = CommonUtils.formatCalendarDate(calendar);
                } else {
                    startDate = CommonUtils.formatCalendarDate(currentCalendar);
                    // End-date selection starts at the current date, e.g. day 20 gives 31 - 20 + 1
                    // = 12 days.
                    day_limit = 31 - currentCalendar.get(Calendar.DAY_OF_MONTH) + 1;
                }
                calendar = currentCalendar;
            } else {
                // Other months start at the calendar as given, which onPreviousMonth and
                // onNextMonth have put on day 1, with the full 31-day window.
                startDate = CommonUtils.formatCalendarDate(calendar);
            }
        }
        Logger.logError("开始：" + startDate + " limit:" + day_limit);
        // Uses the year-month prefix of startDate, so every start day in one month maps to one
        // cache entry.
        currentMonthKey = startDate.substring(0, 7);
        List<PriceListResult> prices = priceCache.get(currentMonthKey);
        // An empty cached list counts as a miss, so such a month is requested again.
        if (prices != null && prices.size() > 0) {
            showCalendar(prices, calendar);
        } else {
            Request_Params params = new Request_Params(true);
            params.put("sku_id", skuId);
            params.put("tour_date", startDate);
            params.put("day_limit", day_limit);

            //如果有存合作商ID，就带上
            if(partnerId != -1){
                // partner_id is sent only when the extra was supplied; -1 is the default meaning
                // none.
                params.put("partner_id", partnerId);
            }

            // The handler captures this calendar and, in its constructor, the currentMonthKey just
            // set, so a late reply is filed and checked against its own month.
            ApiClient.post(this, AppConfig.orderPriceListUrl, params, new PriceResponseHandler(this,true,calendar));
        }
    }

    /**
     * Handles one month's price request: onSuccess fills priceCache under the captured key, and
     * onFinish redraws from the cache.
     */
    class PriceResponseHandler extends JsonResponseHandler{
        private Calendar calendar;
        private String monthKey;

        public PriceResponseHandler(Activity context, boolean showProgressBar,Calendar calendar) {
            super(context, showProgressBar);
            this.calendar = calendar;
            // Snapshot taken before the request runs, because paging can change currentMonthKey
            // before the reply arrives.
            this.monthKey = currentMonthKey;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            super.onSuccess(statusCode, headers, response);
            RestResult<List<PriceListResult>> dataResult =
                    JsonHelper.fromJsonType(response, new TypeToken<RestResult<List<PriceListResult>>>() {
                    }.getType());
            if (dataResult != null && !dataResult.isFailed()) {
                List<PriceListResult> prices = dataResult.getData();
                if (prices != null && prices.size() > 0) {
                    // End-date selection whose first returned date is not before midnight of
                    // currentDate.
                    if (isEndDate && !prices.get(0).getDate().before(CommonUtils.parseDateTime(currentDate + " 00:00:00"))) {
                        List<PriceListResult> priceList = new ArrayList<PriceListResult>();
                        // Keeps prices up to and including the first unsalable one, which is
                        // forced salable, e.g. salable, salable, unsalable, salable keeps the
                        // first three. This runs only once; later such replies cache nothing, and
                        // onFinish draws them with null.
                        if (!firstSalableFound) {
                            for (PriceListResult price : prices) {
                                if (!price.isSalable()) {
                                    price.setSalable(true); // 默认第一个不可卖的日期可选
                                    priceList.add(price);
                                    firstSalableFound = true;
                                    break;
                                } else {
                                    priceList.add(price);
                                }
                            }
                            priceCache.put(monthKey, priceList);
                        }
                    } else {
                        if (isDelay) {
                            List<PriceListResult> priceList = new ArrayList<>();
                            for (PriceListResult price : prices) {
                                // Delay mode keeps only salable prices dated after midnight of
                                // currentDate.
                                if (price.isSalable() && price.getDate().after(CommonUtils.parseDateTime(currentDate + " 00:00:00"))) {
                                    priceList.add(price);
                                }
                            }
                            priceCache.put(monthKey, priceList);
                        } else {
                            // Every other case caches the reply unchanged.
                            priceCache.put(monthKey, prices);
                        }
                    }
                }
            } else {
                // Only a null or failed result shows the toast; an empty data list silently caches
                // nothing.
                ToastUtils.showToast(SelectDateActivity.this.context, "加载价格数据失败");
            }
        }

        /**
         * onFinish runs after success or failure and shows whatever is cached for the requested
         * month key, possibly null, if that month is still the latest one.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            List<PriceListResult> prices = priceCache.get(monthKey);
            // A reply for a month the user has already left stays cached for later but is not
            // drawn.
            if (monthKey.equals(currentMonthKey)) {
                showCalendar(prices, calendar);
            }
        }
    }

    /**
     * Builds a fresh picker on every call, locked to the calendar's year, and replaces the
     * previous view. It needs calendarContainer, which is set in onPostExecute.
     */
    private void showCalendar(List<PriceListResult> prices, Calendar calendar) {
        DatePickerDialog dialog = new DatePickerDialog(this);
        dialog.initialize(this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                false, prices, isWeekendMode, true);
        dialog.setVibrate(false);
        dialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR));
        dialog.setCloseOnSingleTapDay(true);
        calendarContainer.removeAllViews();
        calendarContainer.addView(dialog.getView());
    }
}
