/*
 * Static helpers shared across the app, grouped by topic: screen metrics cached in static fields,
 * file listing and deletion, unit conversion and view sizing, image urls and bitmap decoding,
 * money, masking and HTML text, date parsing and formatting, package and network queries, and
 * navigation. The navigation path runs from openUrl, which matches a url against mapping rules, to
 * handleUrlAction, which filters known actions and suppresses repeats per web view, to
 * runUrlAction, which builds the Intent on the UI thread. initDisplayMetrics should run before
 * computeScaledSize; until then screenWidth is 0 and widths come back unscaled.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ActivityDetailActivity;
import com.zenmemex.travel.android.activity.InsuranceDetailActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.OrderConfirmActivity;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.activity.ProductCardDetailActivity;
import com.zenmemex.travel.android.activity.ProductHotelDetailActivty;
import com.zenmemex.travel.android.activity.ProductPackageDetailActivty;
import com.zenmemex.travel.android.activity.ProductSimpleDetailActivity;
import com.zenmemex.travel.android.activity.ProductSingleDetailActivty;
import com.zenmemex.travel.android.activity.ProductTourDetailActivty;
import com.zenmemex.travel.android.activity.TravelDetailActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.UpdateVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.vo.product.Insurance;
import com.zenmemex.travel.android.web.WebViewMy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 通用工具: screen metrics, permissions, files, sizes, image urls, dates, text, app info, and the
 * screens that many places open (product detail, url actions, order result).
 */
public class CommonUtils {

    /** 屏幕宽高(像素) */
    public static int screenWidth;
    public static int screenHeight;
    /** 屏幕密度 */
    public static float density;
    public static float scaledDensity;
    public static int densityDpi;

    /**
     * Fills the static fields from the default display; the most recent caller's values overwrite
     * any earlier ones.
     */
    public static void initDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        densityDpi = metrics.densityDpi;
    }

    /**
     * 是否已获得全部权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted; an empty argument list gives true.
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(),
                    android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 目录下的所有文件(含子目录), 加到 files 并返回它
     */
    public static List<File> listFilesRecursive(String dir, List<File> files) {
        // listFiles returns null for a missing path or a plain file, in which case the list comes
        // back unchanged.
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Recurses with the same list, so files are appended depth-first; directories
                    // themselves are never added.
                    listFilesRecursive(child.getAbsolutePath(), files);
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /**
     * Sum of File.length() in bytes; a file that no longer exists contributes 0.
     */
    public static long getTotalFileSize(List<File> files) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        return total;
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteRecursively(String path) {
        File file = new File(path);
        // Children are deleted before the directory, because File.delete does not remove a
        // non-empty directory; a plain file has no children and is deleted directly. Failed
        // deletes are not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    // ------------------------------------------------------------------ 尺寸

    /**
     * dp 转像素(四舍五入), 例如密度 3 时 16dp 为 48px, 0.5dp 为 2px
     */
    public static int dpToPx(Context context, float dp) {
        // The +0.5f rounds positive results: density 2.75 and 10dp gives 27.5 + 0.5 = 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp 转像素(四舍五入)
     */
    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 像素转 sp(四舍五入)
     */
    public static int pxToSp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 状态栏高度(像素), 取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system has no such dimension, which is why 0 selects
        // the fallback.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * 按宽高比计算控件尺寸: width 是在 baseWidth 宽的设计稿上的宽度, 按屏幕宽度等比换算,
     * 高度再按 ratioWidth:ratioHeight 算出。返回 {宽, 高}。
     * 例如屏宽 1080 时 (1080, 1080, 720, 405) 得 {1080, 607}, (1000, 345, 4, 3) 得 {372, 279}。
     */
    public static int[] computeScaledSize(int baseWidth, int width, int ratioWidth, int ratioHeight) {
        int scaledWidth = width;
        if (baseWidth > 0 && screenWidth > 0) {
            // The long cast keeps width * screenWidth from overflowing int. Example: screen 1080
            // and (750, 375, 16, 9) give 375 * 1080 / 750 = 540, then 540 * 9 / 16 = 303.
            scaledWidth = (int) ((long) width * screenWidth / baseWidth);
        }
        // A non-positive ratioWidth gives height 0 instead of dividing by zero.
        int scaledHeight = ratioWidth > 0 ? (int) ((long) scaledWidth * ratioHeight / ratioWidth) : 0;
        return new int[]{scaledWidth, scaledHeight};
    }

    /**
     * 设置界面窗口的透明度(弹出框出现时调暗背景, 关闭时恢复 1)
     */
    public static void setWindowAlpha(Context context, float alpha) {
        // Only an Activity has a window to change; other contexts are ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * 让嵌在 ScrollView 里的 ListView 显示全部行: 高度设为所有行与分隔线之和
     */
    public static void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before layout the list width is 0, so rows are measured UNSPECIFIED at their natural
        // width; afterwards AT_MOST the list width, so wrapping text is measured at its real
        // height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView builds a fresh row view for every position, so the cost
            // grows with the adapter's count.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        // Rows plus count - 1 dividers: three rows of 100px with a 2px divider give 304. An empty
        // adapter gives max(0, -1) = 0 dividers and height 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    // ------------------------------------------------------------------ 图片地址与图片

    /** 图片服务器个数: AppConfig.imageBaseUrl 的 %s 为 1..IMAGE_HOST_COUNT */
    private static final int IMAGE_HOST_COUNT = 3;

    /**
     * 图片完整地址: 已带协议(http://、https://、file:// 等)的原样返回; 服务器给的相对路径
     * (如 "/p/2017/a.jpg")前面补图片服务器地址。同一路径总落在同一台图片服务器上
     * (按路径的 hash 轮换 fimg1..fimg3), 以便缓存。null 或 "" 原样返回。
     */
    public static String withHttpPrefix(String url) {
        // Any "://" counts as an absolute url, whatever the scheme.
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        // Masking with Integer.MAX_VALUE clears the sign bit, so a negative hashCode still maps to
        // 0..2, and +1 fills %s with 1..3. A null base url formats to an empty host.
        String host = String.format(AppConfig.imageBaseUrl == null ? "" : AppConfig.imageBaseUrl,
                (url.hashCode() & Integer.MAX_VALUE) % IMAGE_HOST_COUNT + 1);
        // Joins host and path with exactly one slash: both having one drops one, neither having
        // one adds one.
        if (host.endsWith("/") && url.startsWith("/")) {
            return host + url.substring(1);
        }
        if (!host.endsWith("/") && !url.startsWith("/")) {
            return host + "/" + url;
        }
        return host + url;
    }

    /**
     * 按显示尺寸请求图片: 完整地址(见 withHttpPrefix)后加参数 w、h(像素, 取整),
     * 例如 ("/p/a.jpg", 720, 405) 得 ".../p/a.jpg?w=720&h=405"。null 或 "" 原样返回。
     */
    public static String buildScaledImageUrl(String url, float width, float height) {
        String fullUrl = withHttpPrefix(url);
        if (TextUtils.isEmpty(fullUrl)) {
            return fullUrl;
        }
        // Uses "&" when the url already has a query. Math.round turns 720.6 into 721.
        return fullUrl + (fullUrl.indexOf('?') >= 0 ? "&" : "?")
                + "w=" + Math.round(width) + "&h=" + Math.round(height);
    }

    /**
     * Base64 文本(可带 "data:image/png;base64," 前缀)解码为图片, 失败为 null
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        String data = base64;
        // Everything up to and including "base64," is dropped, so both data-uri text and bare
        // base64 decode.
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
            // returns null for bytes that are not an image; both end as null.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 读取图片并缩小到不小于 reqWidth x reqHeight 的最小 2 的幂倍, 读不到时为 null
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight)
            throws FileNotFoundException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        closeQuietly(in);

        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles while both halved sides still reach the request. Example: 4000x3000 with
            // 1000x750 tries 2 (2000, 1500), then 4 (1000, 750), stops at 8 (500), so it decodes
            // at 1000x750. A non-positive request keeps full size.
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        in = resolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        closeQuietly(in);
        return bitmap;
    }

    /**
     * 图片 Uri 对应的文件路径: file:// 直接取路径, content:// 查媒体库的 _data 列,
     * 查不到时为 Uri 的路径部分
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only content uris are queried; file and other schemes go straight to uri.getPath().
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column >= 0 && !cursor.isNull(column)) {
                        return cursor.getString(column);
                    }
                }
            } catch (RuntimeException e) {
                // A provider that rejects the query is logged, and the method falls through to
                // uri.getPath().
                Logger.logError("getFilePath: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    /**
     * 图片压成 JPEG(质量 80)后的数据流, 用于上传
     */
    public static InputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole JPEG is built in memory before the input stream is returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * 把数据流写到 dir 目录下的 fileName 文件(目录不存在时创建), 读完关闭流; 失败为 null
     */
    public static File saveStreamToFile(String dir, String fileName, InputStream in) {
        File file = new File(dir, fileName);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the directory still is missing, FileOutputStream
        // throws and the method returns null.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // The finally block still runs after this return, so both streams, including the
            // caller's input, are closed on success and on failure.
            return file;
        } catch (IOException e) {
            Logger.logError("saveStreamToFile: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }

    // ------------------------------------------------------------------ 文本

    /**
     * 金额去掉末尾的 0: "12.50" 得 "12.5", "128.00" 得 "128"; 不是数字时为 ""
     */
    public static String formatDecimal(String value) {
        if (value == null) {
            return "";
        }
        try {
            // toPlainString after stripTrailingZeros keeps "100.00" as "100" rather than the
            // exponent form "1E+2".
            return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 隐藏中间部分: 保留前 keepStart 个和后 keepEnd 个字符, 其余每个字符换成 *。
     * 例如 ("13800138000", 1, 1) 得 "1*********0", ("张三丰", 1, 1) 得 "张*丰";
     * 字符不够时只保留开头(至少隐藏一个字符): ("张三", 1, 1) 得 "张*"。null 为 ""。
     */
    public static String maskString(String text, int keepStart, int keepEnd) {
        if (text == null) {
            return "";
        }
        int length = text.length();
        StringBuilder builder = new StringBuilder(length);
        // Short text keeps at most length - 1 leading characters, so at least one is masked:
        // ("ab", 2, 1) keeps 1 and gives "a*"; "" gives "".
        if (length <= keepStart + keepEnd) {
            int keep = Math.max(0, Math.min(keepStart, length - 1));
            builder.append(text, 0, keep);
            for (int i = keep; i < length; i++) {
                builder.append('*');
            }
            return builder.toString();
        }
        // Here length exceeds keepStart + keepEnd, so at least one star sits between the kept
        // ends.
        builder.append(text, 0, keepStart);
        for (int i = keepStart; i < length - keepEnd; i++) {
            builder.append('*');
        }
        builder.append(text, length - keepEnd, length);
        return builder.toString();
    }

    /**
     * 把若干段 HTML 片段(产品特色、购买须知等)依次拼成一个适配手机屏幕的页面, null 段跳过
     */
    public static String buildHtmlPage(String... contents) {
        StringBuilder html = new StringBuilder();
        // The viewport fixes the page to the device width with zoom off, and the img rule shrinks
        // wide images to fit.
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">")
                .append("<style>body{margin:0;padding:8px;color:#666666;font-size:14px;line-height:1.6;")
                .append("word-wrap:break-word;}img{max-width:100%;height:auto;}</style></head><body>");
        if (contents != null) {
            for (String content : contents) {
                if (content != null) {
                    // Each fragment goes into its own div as given, without escaping, so its
                    // markup is rendered.
                    html.append("<div>").append(content).append("</div>");
                }
            }
        }
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * 产品类型的图标字(图标字体): 门票 ticket/sticket, 酒店 hotel; 其它类型为 ""
     */
    public static String getCategoryIcon(Resources resources, String baseType) {
        if ("ticket".equals(baseType) || "sticket".equals(baseType)) {
            return resources.getString(R.string.ico_ticket);
        } else if ("hotel".equals(baseType)) {
            return resources.getString(R.string.ico_building);
        }
        return "";
    }

    // ------------------------------------------------------------------ 日期

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Index order must match Calendar.DAY_OF_WEEK, which starts at Sunday.
     */
    private static final String[] WEEKDAY_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 按 pattern 格式化日期, null 为 ""
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", null 为 ""
     */
    public static String formatDateTime(Date date) {
        return formatDate(date, DATE_TIME_PATTERN);
    }

    /**
     * 按 pattern 解析日期, 解析不了为 null
     */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Non-lenient parsing rejects dates like "2017-02-30" instead of rolling them into March.
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss", 解析不了为 null
     */
    public static Date parseDateTime(String text) {
        return parseDate(text, DATE_TIME_PATTERN);
    }

    /**
     * 解析 "yyyy-MM-dd" 为当天 0 点的 Calendar, 解析不了为 null
     */
    public static Calendar parseCalendar(String text) {
        // A date-only pattern parses to midnight of that day in the default time zone.
        Date date = parseDate(text, DATE_PATTERN);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Calendar 格式化为 "yyyy-MM-dd", null 为 ""
     */
    public static String formatCalendarDate(Calendar calendar) {
        return calendar == null ? "" : formatDate(calendar.getTime(), DATE_PATTERN);
    }

    /**
     * 是否为 "yyyy-MM-dd" 格式的真实日期("请选择日期" 等按钮文字不是)
     */
    public static boolean isValidDate(String text) {
        // The length check is needed because parse ignores trailing text: "2017-02-27 10:00" would
        // otherwise pass as a date.
        return text != null && text.trim().length() == DATE_PATTERN.length()
                && parseDate(text, DATE_PATTERN) != null;
    }

    /**
     * "yyyy-MM-dd" 加 days 天, 例如 ("2017-02-27", 2) 得 "2017-03-01"; 日期不对时为 ""
     */
    public static String addDaysToString(String date, int days) {
        Calendar calendar = parseCalendar(date);
        if (calendar == null) {
            return "";
        }
        // Calendar.add carries over month and year ends, and negative days go backwards.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatCalendarDate(calendar);
    }

    /**
     * 日期加 days 天(可为负), 返回 "yyyy-MM-dd"; null 为 ""
     */
    public static String addDaysToDate(Date date, int days) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatCalendarDate(calendar);
    }

    /**
     * "yyyy-MM-dd" 加 months 个月, 例如 ("2017-01-31", 1) 得 2017-02-28; 日期不对时为 null
     */
    public static Date addMonthsToDate(String date, int months) {
        Calendar calendar = parseCalendar(date);
        if (calendar == null) {
            return null;
        }
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * 星期几: "周一" ... "周日", null 为 ""
     */
    public static String getWeekdayName(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting SUNDAY gives indexes 0..6.
        return calendar == null ? "" : WEEKDAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /**
     * 评论等的发表时间: 1 分钟内 "刚刚", 1 小时内 "N分钟前", 1 天内 "N小时前", 30 天内 "N天前",
     * 更早(或在将来)为 "yyyy-MM-dd"; null 为 ""
     */
    public static String formatRelativeTime(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        // Checked first, so times in the future and those 30 days or more back show the plain
        // date. Integer division floors: 90 minutes ago gives "1小时前".
        if (diff < 0 || diff >= 30 * day) {
            return formatDate(date, DATE_PATTERN);
        } else if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        }
        return diff / day + "天前";
    }

    /**
     * 价格日历里某一天("yyyy-MM-dd")的价格, 没有为 null
     */
    public static PriceListResult findPriceByDate(String date, List<PriceListResult> prices) {
        if (date == null || prices == null) {
            return null;
        }
        for (PriceListResult price : prices) {
            String tourDate = price == null ? null : price.getTour_date();
            // Prefix match, so a tour_date with a time part such as "2017-03-01 00:00:00" matches
            // "2017-03-01"; the first match wins and null entries are skipped.
            if (tourDate != null && tourDate.startsWith(date)) {
                return price;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ 应用与系统

    /**
     * 本应用的版本名, 取不到时为 ""
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 已安装的 packageName 应用的版本号, 没有安装为 0
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // NameNotFoundException means not installed; 0 compares lower than any installed
            // version.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * AndroidManifest.xml 里 application 下的 meta-data 值, 没有为 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // containsKey tells an absent key from a present one; String.valueOf turns non-string
            // values into text, so an integer 123 comes back as "123".
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 当前网络类型(ConnectivityManager.TYPE_WIFI、TYPE_MOBILE 等), 没有网络为 -1
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, both give -1.
        if (network == null || !network.isConnected()) {
            return -1;
        }
        return network.getType();
    }

    /**
     * 打开本应用的系统设置页(用户在那里开启被拒绝的权限)
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // A non-Activity context has no task to start in, so startActivity requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 文件是否为能解析的 apk 安装包
     */
    public static boolean isValidApkArchive(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package.
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * 已下载的 apk 是否就是要升级的那个: 包名为 appPackage 的包名, 版本号不低于服务端给的版本号
     */
    public static boolean isNewerVersionApk(Context context, String path, UpdateVo versionInfo,
                                            StateConst.AppPackageName appPackage) {
        PackageInfo info = path == null ? null
                : context.getPackageManager().getPackageArchiveInfo(path, 0);
        // Needs a parsable archive, version info, a matching package name, and a version code at
        // least the server's; an equal version also passes.
        return info != null && versionInfo != null && appPackage != null
                && appPackage.getPackageName().equals(info.packageName)
                && info.versionCode >= versionInfo.getVersion_code();
    }

    // ------------------------------------------------------------------ 跳转

    /** 服务端 URL 映射规则(mapping_rules)里本应用处理的动作 */
    private static final String ACTION_PRODUCT_DETAIL = "product_detail";
    private static final String ACTION_ACTIVITY_DETAIL = "activity_detail";
    private static final String ACTION_TRAVEL_NOTES = "travel_notes";
    private static final String ACTION_LOGIN = "login";
    private static final String ACTION_CALL_PHONE = "call_phone";
    private static final String ACTION_CLOSE = "close";
    /**
     * Actions outside this set are left to the web view or opened as web pages.
     */
    private static final Set<String> URL_ACTIONS = new HashSet<String>(Arrays.asList(
            ACTION_PRODUCT_DETAIL, ACTION_ACTIVITY_DETAIL, ACTION_TRAVEL_NOTES, ACTION_LOGIN,
            ACTION_CALL_PHONE, ACTION_CLOSE));

    /**
     * 打开一个链接: 命中 URL 映射规则的交给 handleUrlAction, 其余在网页界面打开
     */
    public static void openUrl(Activity activity, String url, List<UrlMappingVo> urlMappings) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // When getUrlAction yields a mapping the action path handles the url; otherwise it opens
        // in WebViewActivity.
        UrlMappingVo mapping = UrlMappingVo.getUrlAction(urlMappings, url);
        if (mapping != null) {
            // Called outside a web page: with webView null there is no repeat check, and the
            // returned value is not used.
            handleUrlAction(activity, null, null, url, mapping, urlMappings);
        } else {
            openWebPage(activity, url);
        }
    }

    /**
     * 执行 url 命中的映射规则的动作:
     * product_detail 打开产品详情(类型和 id 取自参数 base_type、product_id/id, 或路径
     * ".../{base_type}/{id}.html"); activity_detail 打开活动详情(参数 id); travel_notes 打开游记
     * (参数 id); login 打开登录; call_phone 拨号(参数 phone, 没有时拨客服电话); close 关闭当前界面。
     * 在网页里(webView 不为 null)同一地址会先后经过 shouldInterceptRequest 和
     * shouldOverrideUrlLoading, 用 webView.lastUrl 保证只执行一次(页面加载完时网页清空它)。
     * 动作在主线程执行。
     *
     * @return 已处理时为 emptyResponse(网页不再加载这个地址); 本应用不认识的动作为 null,
     * 网页自己加载, 不在网页里时(webView 为 null)则在网页界面打开 http 地址
     */
    public static WebResourceResponse handleUrlAction(final Activity activity, WebViewMy webView,
                                                      WebResourceResponse emptyResponse, final String url,
                                                      UrlMappingVo mapping, List<UrlMappingVo> urlMappings) {
        if (activity == null || TextUtils.isEmpty(url) || mapping == null) {
            return emptyResponse;
        }
        final String action = mapping.getAction();
        // Unknown action: inside a web view null lets the page load it; outside one only urls
        // starting with "http" (https too) are opened, and others are dropped.
        if (!URL_ACTIONS.contains(action)) {
            if (webView == null && url.startsWith("http")) {
                openWebPage(activity, url);
            }
            return null;
        }
        if (webView != null) {
            // Only the last handled url is remembered, so the same url acts again once a different
            // one has been handled in between.
            if (url.equals(webView.lastUrl)) {
                return emptyResponse;
            }
            webView.lastUrl = url;
        }
        // Starting activities and finish() must run on the UI thread; runOnUiThread runs at once
        // when already there and queues the action otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runUrlAction(activity, action, url);
            }
        });
        return emptyResponse;
    }

    /**
     * Maps an allowed action to a screen, using the url's query parameters; actions outside the
     * known branches do nothing.
     */
    private static void runUrlAction(Activity activity, String action, String url) {
        // One Intent shared by the branches below; the product branch ignores it and builds its
        // own through openProductDetail.
        Intent intent = new Intent();
        if (ACTION_PRODUCT_DETAIL.equals(action)) {
            ProductsResult product = productFromUrl(url);
            if (product != null) {
                openProductDetail(activity, product);
            }
        } else if (ACTION_ACTIVITY_DETAIL.equals(action)) {
            intent.setClass(activity, ActivityDetailActivity.class);
            // parseId turns a missing or non-numeric id into 0, and that 0 is still sent.
            intent.putExtra("id", parseId(getUrlParameter(url, "id")));
            activity.startActivity(intent);
        } else if (ACTION_TRAVEL_NOTES.equals(action)) {
            intent.setClass(activity, TravelDetailActivity.class);
            intent.putExtra("travel_note_id", parseId(getUrlParameter(url, "id")));
            activity.startActivity(intent);
        } else if (ACTION_LOGIN.equals(action)) {
            intent.setClass(activity, LoginActivity.class);
            activity.startActivity(intent);
        } else if (ACTION_CALL_PHONE.equals(action)) {
            String phone = getUrlParameter(url, "phone");
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in but places no call; an absent
            // phone parameter falls back to AppConfig.servicePhone.
            intent.setData(Uri.parse("tel:" + (TextUtils.isEmpty(phone) ? AppConfig.servicePhone : phone)));
            startDial(activity, intent);
        } else if (ACTION_CLOSE.equals(action)) {
            // Closes the activity that hosts the page or received the url.
            activity.finish();
        }
    }

    /** Opens the dialer with the intent's number; a device without a dialer leaves the screen as it is. */
    public static void startDial(Context context, Intent intent) {
        try {
            // Only ActivityNotFoundException is caught; any other failure still reaches the
            // caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No dialer on this device.
        }
    }

    private static void openWebPage(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 链接里的产品: 参数 base_type 与 product_id(或 id), 或路径 ".../{base_type}/{id}.html"
     */
    private static ProductsResult productFromUrl(String url) {
        // Query parameters are tried first; the path fallback runs when either value is missing
        // and then replaces both.
        String baseType = getUrlParameter(url, "base_type");
        String id = getUrlParameter(url, "product_id");
        if (TextUtils.isEmpty(id)) {
            id = getUrlParameter(url, "id");
        }
        if (TextUtils.isEmpty(baseType) || TextUtils.isEmpty(id)) {
            String path = url;
            int end = path.length();
            int query = path.indexOf('?');
            if (query >= 0) {
                end = query;
            }
            int fragment = path.indexOf('#');
            if (fragment >= 0 && fragment < end) {
                end = fragment;
            }
            String[] segments = path.substring(0, end).split("/");
            // Needs a type segment and an id segment; the id is cut at its first dot.
            if (segments.length >= 2) {
                String last = segments[segments.length - 1];
                int dot = last.indexOf('.');
                id = dot >= 0 ? last.substring(0, dot) : last;
                baseType = segments[segments.length - 2];
            }
        }
        long productId = parseId(id);
        // A non-positive id covers both a missing and a non-numeric value, so no product is made
        // and nothing opens.
        if (productId <= 0 || TextUtils.isEmpty(baseType)) {
            return null;
        }
        ProductsResult product = new ProductsResult();
        product.setId(productId);
        product.setBase_type(baseType);
        return product;
    }

    /**
     * 链接参数的值(解码后); 也找 # 后面的参数, 如 "...#/home/activityDetail?id=5"。没有为 null
     */
    private static String getUrlParameter(String url, String name) {
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        // Splitting on ?, & and # also reaches parameters after a fragment: "a?x=1#/p?id=5" yields
        // "x=1", "/p", "id=5". The first match wins.
        for (String pair : url.substring(start + 1).split("[?&#]")) {
            int equals = pair.indexOf('=');
            // equals > 0 skips pieces with no '=' and those with an empty name.
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                try {
                    // The decoder turns '+' into a space; a malformed % escape throws
                    // IllegalArgumentException and the raw value is returned instead.
                    return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return pair.substring(equals + 1);
                }
            }
        }
        return null;
    }

    /**
     * Null, blank or non-numeric text gives 0, which callers treat as no id.
     */
    private static long parseId(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 打开产品详情, 界面由产品类型决定(见 startProductDetail)
     */
    public static void openProductDetail(Context context, ProductsResult product) {
        startProductDetail(new Intent(), context, product);
    }

    /**
     * 以合作方(渠道)身份打开产品详情: 带上 partner_id, 详情按该合作方取价
     */
    public static void openProductDetailWithPartner(Context context, ProductsResult product, int partnerId) {
        Intent intent = new Intent();
        intent.putExtra("partner_id", partnerId);
        startProductDetail(intent, context, product);
    }

    /**
     * 用 intent(可已带 activity_id、sku_ids 等)打开产品详情, 附上 productId(long)。界面按
     * base_type: route 线路; set/journey/travel 套餐; hotel 酒店; card/coupon 卡券;
     * simple/ssimple 简单行程; 其它(ticket、sticket 门票等)单品详情。
     */
    public static void startProductDetail(Intent intent, Context context, ProductsResult product) {
        if (product == null) {
            return;
        }
        // getId is preferred with getProduct_id as a fallback; if both are null, 0L is sent.
        Long id = product.getId() != null ? product.getId() : product.getProduct_id();
        // setClass keeps extras already in the intent, such as partner_id.
        intent.setClass(context, getDetailActivity(product.getBase_type()));
        intent.putExtra("productId", id == null ? 0L : id.longValue());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Null or unlisted types fall through to the single-product screen.
     */
    private static Class<? extends Activity> getDetailActivity(String baseType) {
        if ("route".equals(baseType)) {
            return ProductTourDetailActivty.class;
        } else if ("set".equals(baseType) || "journey".equals(baseType) || "travel".equals(baseType)) {
            return ProductPackageDetailActivty.class;
        } else if ("hotel".equals(baseType)) {
            return ProductHotelDetailActivty.class;
        } else if ("card".equals(baseType) || "coupon".equals(baseType)) {
            return ProductCardDetailActivity.class;
        } else if ("simple".equals(baseType) || "ssimple".equals(baseType)) {
            return ProductSimpleDetailActivity.class;
        }
        return ProductSingleDetailActivty.class;
    }

    /**
     * 打开保险详情
     */
    public static void openInsuranceDetail(Context context, Insurance insurance) {
        Intent intent = new Intent(context, InsuranceDetailActivity.class);
        // Insurance must implement Parcelable, or this cast throws ClassCastException.
        intent.putExtra("insurance", (Parcelable) insurance);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 处理下单(emall.order.add)的回复: 成功时按订单状态进入下一步并关闭下单界面 ——
     * 1 待确认进订单确认; 2 待付款且实付大于 0 进支付, 否则与 3、4、50 一样进支付成功;
     * 失败时提示服务端的消息。
     */
    public static void handleOrderResult(Activity activity, String response) {
        // An empty response is not parsed and is treated as a failure.
        RestResult<OrderAddResult> result = TextUtils.isEmpty(response) ? null
                : JsonHelper.<RestResult<OrderAddResult>>fromJsonType(response,
                new TypeToken<RestResult<OrderAddResult>>() {
                }.getType());
        // A missing result, a failure flag or missing data all show the server message, or a
        // default text when none is given.
        if (result == null || !result.isSucceed() || result.getData() == null) {
            String message = result == null ? null : result.getRet_msg();
            ToastUtils.showToast(activity, TextUtils.isEmpty(message) ? "下单失败，请稍候重试" : message);
            return;
        }
        OrderAddResult order = result.getData();
        int state = order.getState();
        Intent intent = new Intent();
        // trade_id is added before the state decides the target screen, so every target screen
        // receives it.
        intent.putExtra("trade_id", order.getId());
        if (state == 1) {
            intent.setClass(activity, OrderConfirmActivity.class);
        } else if (state == 2 && order.getPay_price() != null && order.getPay_price().signum() > 0) {
            intent.putExtra("addResult", order);
            intent.putExtra("no_getOrderResult", true);
            intent.setClass(activity, PayForActivity.class);
        } else if (state == 2 || state == 3 || state == 4 || state == 50) {
            intent.putExtra("from", "NoPayPrice");
            // The group order id is sent only when the result carries one.
            if (order.getActivity_group_order_id() != null) {
                intent.putExtra("activity_group_order_id", order.getActivity_group_order_id().longValue());
            }
            intent.setClass(activity, PaySuccessActivity.class);
        } else {
            // Any other state shows a message and leaves the order screen open.
            ToastUtils.showToast(activity, TextUtils.isEmpty(result.getRet_msg()) ? "下单成功" : result.getRet_msg());
            return;
        }
        // Finishing after starting the next screen takes the order screen off the back stack, so
        // Back does not return to it.
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 预订按钮: 可售时可点, 文字为 text(null 时为 "立即预订", 预约模式为 "预约");
     * 不可售时不可点, 文字为 "已售罄"(预约模式为 "约满")
     */
    public static void updateBookButton(Button button, boolean salable, boolean reserveMode, String text) {
        if (button == null) {
            return;
        }
        // The enabled state follows salable; the text is then chosen for the two cases.
        button.setEnabled(salable);
        if (salable) {
            button.setText(text != null ? text : (reserveMode ? "预约" : "立即预订"));
        } else {
            button.setText(reserveMode ? "约满" : "已售罄");
        }
    }
}
