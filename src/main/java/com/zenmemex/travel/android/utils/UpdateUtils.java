/*
 * Compares the app version advertised by the server with the installed one, offers an update
 * dialog, downloads the APK on a background thread while a progress dialog is shown, and hands the
 * file to the system installer. checkUpdate signs in, parses the reply and calls showUpdateDialog.
 * Confirming that dialog calls downloadAndInstall, which runs downloadApk off the UI thread and
 * then installApk back on it. downloadApk reports progress through UpdateHandler messages to the
 * bar built by showProgressDialog, and stops early once that dialog's cancel button sets the
 * cancelled flag. The static downloadState, lastBackPressTime and apkFile are shared by every
 * instance.
 */
package com.zenmemex.travel.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.vo.SigninVo;
import com.zenmemex.travel.android.vo.UpdateVo;
import com.zenmemex.travel.android.net.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateUtils {

    /**
     * Held as a field so the finally block of downloadApk can disconnect whatever connection was
     * opened.
     */
    private HttpURLConnection connection;
    /**
     * One fixed name, so each download replaces the previous file and the cancel handler can
     * delete the same path without being told it.
     */
    private final String fileName = "eport.apk";
    /**
     * Created on the UI thread by showProgressDialog, then dismissed by the cancel button or by
     * the install methods.
     */
    private AlertDialog progressDialog;
    private NumberProgressBar progressBar;
    /**
     * Set on the UI thread by the cancel button and read by the download loop on the worker thread
     * between reads; nothing here sets it back to false.
     */
    private boolean cancelled;
    private final Gson gson = new GsonBuilder().create();

    /**
     * Static, so it is shared by all downloads: isDowning while downloadApk runs, exception after
     * a failure, and finish otherwise.
     */
    public static mode_down downloadState = mode_down.finish;

    /**
     * Silent on every failure path: a failed sign-in, a reply that does not parse, or null data
     * shows nothing. When showTipsWhenLatest is true and no newer version exists, a toast is shown
     * instead.
     */
    public static void checkUpdate(final Activity activity, final boolean showTipsWhenLatest) {
        ApplicationWeekend app = ApplicationWeekend.getInstance();
        ApiHelper.signin(activity, ApplicationWeekend.getSessionId(app), new ApiHelper.SigninCallback() {
                    @Override
                    public void onFinish2() {
                    }
                    @Override
                    public void onSuccess2(String result) {
                        // A TypeToken keeps the generic argument, so the reply's data parses as
                        // SigninVo rather than as a plain map.
                        Type type = new TypeToken<RestResult<SigninVo>>(){}.getType();
                        RestResult<SigninVo> rr = JsonHelper.fromJsonType(result, type);
                        if (rr != null && rr.isSucceed()) {
                            SigninVo vo = rr.getData();
                            if (vo != null) {
                                UpdateVo updateVo = vo.getApp_version();
                                // Each check builds its own instance, so the dialog, progress bar
                                // and cancel flag belong to this check alone.
                                UpdateUtils updateUtils = new UpdateUtils();
                                updateUtils.showUpdateDialog(activity, updateVo, showTipsWhenLatest);
                            }
                        }
                    }
                    @Override
                    public void onFailure2(Throwable error, String content) {
                    }
                });
    }

    /**
     * Network access cannot run on the UI thread, so the download runs on a new thread and only
     * installation is posted back. context must be an Activity because of the casts. A failed or
     * cancelled download yields null, and installApk then returns at once.
     */
    private void downloadAndInstall(final Context context, final String downloadUrl, final boolean isForceUpdate, final UpdateVo updateVo) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apkFile = downloadApk(context, downloadUrl, updateVo, isForceUpdate);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        installApk(context, apkFile, isForceUpdate);
                    }
                };
                ((Activity) context).runOnUiThread(runnable);
            }
        }).start();

    }

    // Lets other classes of this package start a download through a given instance
    static void startDownload(UpdateUtils updateUtils, Context context, String downloadUrl, boolean isForceUpdate, UpdateVo updateVo) {
        updateUtils.downloadAndInstall(context, downloadUrl, isForceUpdate, updateVo);
    }

    /**
     * A null updateVo returns at once. Example: installed 15, version_code 17, min_version_code 16
     * gives a forced update; a minimum of 14 or null gives an optional one; version_code 15 only
     * toasts, and only when showTipsWhenLatest is set.
     */
    public void showUpdateDialog(final Context context, final UpdateVo updateVo, final boolean showTipsWhenLatest) {
        if (updateVo == null) {
            return;
        }
        try {
            String registerId = updateVo.getRegister_id();
            if (!TextUtils.isEmpty(registerId)) {
                // The register id is stored before the version check, so it is saved even when no
                // update is offered.
                InstallationIdStore.setRegisterId(context, registerId);
            }
            final String downloadUrl = updateVo.getDownload_url();
            int versionCode = updateVo.getVersion_code();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionCode < versionCode) {
                final boolean isForceUpdate;
                Integer minVersionCode = updateVo.getMin_version_code();
                if (minVersionCode != null && minVersionCode > packageInfo.versionCode) {
                    isForceUpdate = true;
                } else {
                    isForceUpdate = false;
                }
                // The dialog is shown before setContentView so the custom layout replaces the
                // default content that AlertDialog installs when first shown.
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.view_dialog);
                TextView tv_dlg_title = (TextView) window.findViewById(R.id.tv_dlg_title);
                tv_dlg_title.setText(context.getResources().getString(R.string.app_update));
                TextView tv_dlg_content = (TextView) window.findViewById(R.id.tv_dlg_content);
                tv_dlg_content.setText(updateVo.getContent());
                TextView tv_dlg_cancel = (TextView) window.findViewById(R.id.tv_dlg_cancel);
                tv_dlg_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView tv_dlg_sure = (TextView) window.findViewById(R.id.tv_dlg_sure);
                tv_dlg_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed right after the download thread starts; the
                        // progress dialog then takes its place.
                        downloadAndInstall(context, downloadUrl, isForceUpdate, updateVo);
                        dialog.dismiss();
                        MobclickAgent.onEvent(context, "DOWNLOAD_UPDATE");
                    }
                });

                // A forced update cannot be dismissed by touching outside. The back key goes to
                // exitApp, and returning true consumes it so the dialog stays open.
                if (isForceUpdate) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                exitApp(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    // Only the confirm button stays visible, together with its divider line.
                    tv_dlg_sure.setText(context.getResources().getString(R.string.update_now));
                    tv_dlg_cancel.setVisibility(View.GONE);
                    View v_line = (View) window.findViewById(R.id.v_line);
                    v_line.setVisibility(View.GONE);
                }

            } else if (showTipsWhenLatest && packageInfo.versionCode >= versionCode) {
                ToastUtils.showToast(context, "当前已是最新版本");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and starting at 0, so the first back press in any dialog always shows the toast
     * rather than exiting.
     */
    private static long lastBackPressTime = 0;

    /**
     * A second back press within 2000 ms exits. Example: a press at 10000 ms toasts and stores
     * 10000; a press at 11500 gives 1500, not over 2000, so every activity on
     * AppConfig.activityStack is finished and the process ends; a press at 12500 instead gives
     * 2500 and toasts again.
     */
    private static void exitApp(Context context) {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.exit_message));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            if (AppConfig.activityStack != null) {
                if (AppConfig.activityStack.size() > 0) {
                    for (Activity activity : AppConfig.activityStack) {
                        activity.finish();
                    }
                }
            }
            MobclickAgent.onKillProcess(context);
            System.exit(0);
        }
    }

    /**
     * Returns the downloaded file, or null for a non-200 response, a cancel, an archive that fails
     * validation, or any exception. Only the last two set downloadState to exception.
     */
    private File downloadApk(final Context context, String downloadUrl, final UpdateVo updateVo, boolean isForceUpdate) {

        File fileDownloaded = null;

        downloadState = mode_down.isDowning;

        connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            URL url = new URL(ApiClient.resolveUrl(downloadUrl));
            connection = (HttpURLConnection) url.openConnection();
            // Waits up to 5 s to connect and up to 10 s between reads; a timeout lands in the
            // catch block.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            connection.connect();
            // 判断response状态码
            if (connection.getResponseCode() == 200) {
                File file = null;
                // Uses the public Downloads folder when external storage is mounted, else the app
                // cache; the cancel handler makes the same choice so it deletes this very file.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    file = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                } else {
                    file = context.getCacheDir();
                }
                if (!file.exists()) {
                    file.mkdir();
                }
                fileDownloaded = new File(file, fileName);
                // Any leftover file from an earlier download is removed first, so the new bytes
                // are not mixed with old ones.
                if (fileDownloaded.exists()) {
                    fileDownloaded.delete();
                }
                outputStream = new FileOutputStream(fileDownloaded);
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                int totalLength = 0;
                int tempLength = 0;
                int contentLength = connection.getContentLength();
                // One Bundle is reused for every progress message: total is set once and current
                // is overwritten before each send.
                Bundle bundle = new Bundle();
                bundle.putInt("total", contentLength);
                // The handler is bound to the main looper, so handleMessage runs on the UI thread
                // while this loop runs on the worker thread.
                UpdateHandler handler = new UpdateHandler((Activity) context);
                // Only posts the dialog to the UI thread, so the first progress messages may
                // arrive before progressBar exists; the handler checks for null.
                showProgressDialog(context, updateVo, isForceUpdate);
                while ((len = inputStream.read(buffer)) != -1) {
                    // Checked after each read; returning null still runs the finally block, which
                    // closes the streams and disconnects.
                    if (cancelled) {
                        return null;
                    }
                    totalLength += len;
                    tempLength += len;
                    outputStream.write(buffer, 0, len);
                    // tempLength counts only the bytes since the last message, so a message goes
                    // out each time about 3% more has arrived. Example: with 1,000,000 bytes,
                    // 1024-byte reads send one about every 30 reads, near 30,000 bytes.
                    int progress = tempLength * 100 / contentLength;
                    if (progress >= 3) {
                        Message message = new Message();
                        message.what = 0;
                        bundle.putInt("current", totalLength);
                        message.setData(bundle);
                        handler.sendMessage(message);
                        tempLength = 0;
                    }
                }
                // Message 1 marks the end of the stream: the bar is set to 100 and a toast is
                // shown.
                handler.sendEmptyMessage(1);
                boolean validApkArchive = CommonUtils.isValidApkArchive(context, fileDownloaded.getPath());
                if (!validApkArchive) {
                    // A file that fails CommonUtils.isValidApkArchive is treated like a failure,
                    // so the finally block shows the incomplete-download toast.
                    downloadState = mode_down.exception;
                    return null;
                }
            } else {
                // A non-200 response returns null without setting exception, so the finally block
                // sets downloadState back to finish and shows no toast.
                return null;
            }

        } catch (Exception e) {
            downloadState = mode_down.exception;
            e.printStackTrace();
            return null;
        } finally {
            // The toast is shown only when the download failed, the first activity on the stack is
            // still alive, and the user did not cancel. In that case downloadState stays exception
            // until the next download sets isDowning.
            if (downloadState == mode_down.exception && AppConfig.activityStack.get(0) != null
                    && !AppConfig.activityStack.get(0).isFinishing() && !cancelled) {
                AppConfig.activityStack.get(0).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AppConfig.activityStack.get(0), "APK下载不完整...");
                    }
                });
            } else {
                downloadState = mode_down.finish;
            }
            // Each close is guarded separately, so a failure closing one stream still lets the
            // other stream close and the connection disconnect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return fileDownloaded;
    }

    @SuppressLint("HandlerLeak")
    class UpdateHandler extends Handler {

        private Activity activity;

        public UpdateHandler(Activity activity) {
            super(activity.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    // The product is computed in long because current * 100 overflows an int above
                    // about 21 MB; for example 30,000,000 * 100 is 3,000,000,000.
                    int progress = (int) (bundle.getInt("current") * 100L / bundle.getInt("total"));
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    break;
                case 1:
                    if (progressBar != null) {
                        progressBar.setProgress(100);
                    }
                    ToastUtils.showToast(activity, "下载完成！");
                    break;
            }
        }
    }

    /**
     * Called from the worker thread, so the whole dialog is built inside runOnUiThread.
     */
    private void showProgressDialog(final Context context, final UpdateVo updateVo, final boolean isForceUpdate) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new AlertDialog.Builder(context).create();
                progressDialog.setCanceledOnTouchOutside(false);
                // Unlike the update dialog, the back key here goes to exitApp even for an optional
                // update.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            exitApp(context);
                            return true;
                        }
                        return false;
                    }
                });
                progressDialog.show();
                Window window = progressDialog.getWindow();
                window.setContentView(R.layout.view_update_progress);
                TextView tv_dlg_content = (TextView) window.findViewById(R.id.tv_dlg_content);
                tv_dlg_content.setText(updateVo.getContent());
                TextView tv_dlg_cancel = (TextView) window.findViewById(R.id.tv_dlg_cancel);
                tv_dlg_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is set first so the download loop stops at its next read. The
                        // partial file is then deleted at the path downloadApk uses, and a forced
                        // update also finishes every activity and ends the process.
                        cancelled = true;
                        File file = null;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            file = Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        } else {
                            file = context.getCacheDir();
                        }
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File fileDownloaded = null;
                        fileDownloaded = new File(file, fileName);
                        if (fileDownloaded.exists()) {
                            fileDownloaded.delete();
                        }
                        progressDialog.dismiss();
                        if (isForceUpdate) {
                            if (AppConfig.activityStack != null) {
                                if (AppConfig.activityStack.size() > 0) {
                                    for (Activity activity : AppConfig.activityStack) {
                                        activity.finish();
                                    }
                                }
                            }
                            MobclickAgent.onKillProcess(context);
                            System.exit(0);
                        }
                    }
                });
                // progressBar is assigned last, so any progress message handled before this point
                // is skipped.
                progressBar = (NumberProgressBar) window.findViewById(R.id.numberbar);
                progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
            }
        });
    }

    /**
     * Static, so installDownloadedApk can still find the file after the user returns from the
     * install-permission screen.
     */
    private static File apkFile;

    /**
     * A null file means the download failed or was cancelled, and nothing happens.
     */
    private void installApk(Context context, File apkFile, boolean isForceUpdate) {
        if (apkFile == null) {
            return;
        }
        this.apkFile = apkFile;
        // chmod 604 gives the owner read and write and everyone else read access, so another
        // process, such as the installer, can read a file in the app's own storage.
        runCommand(new String[] { "chmod", "604", apkFile.getAbsolutePath() });
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 a content Uri with a read grant is used instead of a file Uri. The
            // authority is the package name plus .fileprovider, and it must match a provider
            // declared in the manifest.
            Uri apkuri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8 and later, without permission to install packages, a tips dialog is
                // shown and install stops here. apkFile stays stored for installDownloadedApk.
                boolean hasPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!hasPermission) {
                    DialogHelper.showUpdateTipsDialog((Activity) context);
                    if (isForceUpdate) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
        // For a forced update the progress dialog is closed and the activity finished once the
        // installer has started.
        if (isForceUpdate) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ((Activity) context).finish();
        }
    }

    /**
     * android 8以上打开后安装
     */
    public void installDownloadedApk(Context context) {
        // Reuses the static apkFile from installApk, so nothing happens if no download has reached
        // install yet.
        if (apkFile == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkuri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!hasPermission) {
                    // If permission is still missing, the system screen for allowing installs from
                    // this app is opened with request code 500, and the method returns without
                    // installing.
                    Intent intentPermission = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                    ((Activity) context).startActivityForResult(intentPermission, 500);
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // Unlike installApk, this path always finishes the activity, whether or not the update is
        // forced.
        context.startActivity(intent);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ((Activity) context).finish();
    }

    /**
     * Runs the command with error output merged into standard output, reads it byte by byte until
     * the end, and returns it as a string. It returns null if starting the process or reading
     * fails, and always destroys the process.
     */
    private String runCommand(String[] command) {
        String processOutput = null;
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.redirectErrorStream(true);
        Process process = null;
        InputStream inputstream = null;
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        try {
            process = processBuilder.start();
            inputstream = process.getInputStream();
            do {
                int theByte = inputstream.read();
                if(theByte == -1) {
                    break;
                }
                outputstream.write(theByte);
            } while(true);
            processOutput = outputstream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inputstream != null) {
                try{
                    inputstream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }

            if(process != null) {
                process.destroy();
            }
        }

        return processOutput;
    }

    /**
     * Each constant carries a two-digit string code from 10 to 19; the field and getValue return
     * the same value.
     */
    public enum MARKET {
        GUANWANG("10"), GOOGLE("11"), T118114("12"),
        ANZHI("13"), BAIDU("14"), ZHANGTING("15"),
        WANDOUJIA("16"), YINGYONGBAO("17"),
        HUAWEI("18"), XIAOMI("19");

        public final String value;

        MARKET(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The three states that downloadApk stores in the static downloadState.
     */
    public enum mode_down {
        isDowning, exception, finish;
    }

}
