/*
 * Checks a fixed set of partner app packages for newer builds on the server, skipping the package
 * whose value matches this build's channel code, then downloads a newer build and offers to
 * install it. checkAppUpdates decides from configuration which packages to check.
 * requestAppVersion posts device details to the sign-in endpoint for one package, and the
 * app_version in its reply goes to startUpdateIfNewer, which compares version codes and starts a
 * DownloadTask. The task reuses or downloads the APK off the main thread, then passes it to
 * installApk only if its package name and signatures match the installed app. The static
 * downloadState is written by downloadFile and read by requestAppVersion, which uses it to
 * suppress new requests while a download runs.
 */
package com.zenmemex.travel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.StateConst.AppPackageName;
import com.zenmemex.travel.android.utils.UpdateUtils.MARKET;
import com.zenmemex.travel.android.utils.UpdateUtils.mode_down;
import com.zenmemex.travel.android.vo.SigninVo;
import com.zenmemex.travel.android.vo.UpdateVo;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 应用更新检查器
 * 负责检查和下载应用更新
 */
public class UpdateChecker {

    /**
     * Shared by all requests: it is isDowning while downloadFile runs, then finish or exception.
     * The initial value finish lets the first check proceed.
     */
    private static mode_down downloadState = mode_down.finish;

    /**
     * 检查应用更新
     * @param context 上下文
     */
    public static void checkAppUpdates(Context context) {
        if (TextUtils.isEmpty(AppConfig.partnerAppVersionCheckUrl)) {
            return;
        }

        // The configured value is parsed as an integer mode, and only 1 and 2 continue. A
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        int checkType = Integer.valueOf(AppConfig.partnerAppVersionCheckUrl);
        if (checkType != 1 && checkType != 2) {
            return;
        }

        // 获取推广渠道
        int channel = Integer.valueOf(AppConfig.channelCode);

        // The package whose value equals the channel code is skipped. Each later test also
        // requires channel != 2, so channel 2 yields at most one request, for this first package.
        if (AppPackageName.ZENMEMEX_WEEKEND.getValue() != channel) {
            requestAppVersion(context,
                    AppPackageName.ZENMEMEX_WEEKEND,
                    "eport_travel.apk");
        }

        if (channel != 2 && AppPackageName.ZENMEMEX_YZL.getValue() != channel) {
            requestAppVersion(context,
                    AppPackageName.ZENMEMEX_YZL,
                    "eport_yzl.apk");
        }

        if (channel != 2 && AppPackageName.ZENMEMEX_RENBAO.getValue() != channel) {
            requestAppVersion(context,
                    AppPackageName.ZENMEMEX_RENBAO,
                    "eport_renbao.apk");
        }

        if (channel != 2 && AppPackageName.ZENMEMEX_GUANGFA.getValue() != channel) {
            requestAppVersion(context,
                    AppPackageName.ZENMEMEX_GUANGFA,
                    "eport_guangfa.apk");
        }
    }

    /**
     * 请求应用版本信息
     */
    private static void requestAppVersion(final Context context,
                                          final AppPackageName appBuilder,
                                          final String fileName) {
        // A running download suppresses a new request only while the first activity in the stack
        // exists and is not finishing. Once that activity is null or finishing, the check proceeds
        // anyway.
        if (downloadState == mode_down.isDowning) {
            if (AppConfig.activityStack.get(0) != null &&
                    !AppConfig.activityStack.get(0).isFinishing()) {
                return;
            }
        }

        int partnerId = appBuilder.getValue();
        Request_Params params = new Request_Params();
        params.put("app_id", "2");
        params.put("partner_id", String.valueOf(partnerId));
        params.put("imei", DeviceInfo.getDeviceId2(context));
        params.put("ismi", DeviceInfo.getSubscriberId2(context));
        params.put("serial", DeviceInfo.getSerialNumber(context));
        params.put("cpu", DeviceInfo.getCpuInfo());
        params.put("ram", String.valueOf(DeviceInfo.getAvailableMemory(context)));
        params.put("mac", DeviceInfo.getMacAddress2(context));
        params.put("model_number", DeviceInfo.getDeviceModel());
        params.put("sdk_version", String.valueOf(DeviceInfo.getSdkVersion()));
        params.put("width_pixels", String.valueOf(CommonUtils.screenWidth));
        params.put("height_pixels", String.valueOf(CommonUtils.screenHeight));
        params.put("density", String.valueOf(CommonUtils.scaledDensity));
        params.put("density_dpi", String.valueOf(CommonUtils.densityDpi));
        // The version code sent is that of the package being checked, not of this app.
        params.put("version_code", String.valueOf(CommonUtils.getVersionCode(context,
                appBuilder.getPackageName())));
        params.put("installation_id",
                InstallationIdStore.getInstallationId(context));
        params.put("register_id", InstallationIdStore.getRegisterId(context));
        params.put("market_id", MARKET.GUANWANG.getValue());
        params.put("os_version", DeviceInfo.getOsVersion());
        // The phone number is read through the topmost activity, which is the last entry of the
        // stack.
        params.put("phone", DeviceInfo.getPhoneNumber(
                AppConfig.activityStack.get(AppConfig.activityStack.size() - 1)));

        ApiClient.post(context, AppConfig.appSigninUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String webData) {
                super.onSuccess(statusCode, headers, webData);
                RestResult restResult = JsonHelper.fromJsonType(webData,
                        new TypeToken<RestResult<SigninVo>>(){}.getType());
                // Only a succeeded reply with non-null data reaches the version comparison.
                if (restResult != null && restResult.isSucceed()) {
                    SigninVo data = (SigninVo) restResult.getData();
                    if (data != null) {
                        UpdateVo versionInfo = data.getApp_version();
                        startUpdateIfNewer(context, versionInfo, appBuilder, fileName);
                    }
                }
            }
        });
    }

    /**
     * 如果有更新版本则启动更新
     */
    private static void startUpdateIfNewer(Context context,
                                           UpdateVo versionInfo,
                                           AppPackageName appBuilder,
                                           String fileName) {
        if (versionInfo == null) {
            return;
        }

        try {
            String register_id = versionInfo.getRegister_id();
            // A non-empty register ID from the server replaces the stored one, even when no update
            // follows.
            if (!TextUtils.isEmpty(register_id)) {
                InstallationIdStore.setRegisterId(context, register_id);
            }

            String downloadUrl = versionInfo.getDownload_url();
            int version_code = versionInfo.getVersion_code();
            int appVersionCode = CommonUtils.getVersionCode(context,
                    appBuilder.getPackageName());
            // Example: an installed code of 12 and a server code of 14 start a download. A server
            // code of 14 against an installed 14 does nothing, and so does an installed code of 0
            // or less.
            if (appVersionCode > 0 && appVersionCode < version_code) {
                versionInfo.isForce_update();
                startDownloadTask(context,
                        appBuilder,
                        downloadUrl,
                        versionInfo,
                        fileName);
            }
        } catch (Exception e) {
            // Any exception thrown while comparing versions or starting the task is printed and
            // then swallowed.
            e.printStackTrace();
        }
    }

    /**
     * 启动下载任务
     */
    private static void startDownloadTask(Context context,
                                          AppPackageName appBuilder,
                                          String downloadUrl,
                                          UpdateVo versionInfo,
                                          String fileName) {
        DownloadTask downloadTask = new DownloadTask(context,
                appBuilder,
                downloadUrl,
                versionInfo,
                fileName);
        downloadTask.execute();
    }

    /**
     * 内部类：下载任务
     */
    private static class DownloadTask extends AsyncTask<Object, Integer, File> {

        Context context;
        AppPackageName appPackage;
        String downloadUrl;
        UpdateVo versionInfo;
        File targetFile;
        String fileName;
        /**
         * Set in onPreExecute and read in doInBackground, so the decision to reuse the file is
         * made before any network work.
         */
        boolean needDownload = false;

        public DownloadTask(Context context,
                           AppPackageName appPackage,
                           String downloadUrl,
                           UpdateVo versionInfo,
                           String fileName) {
            this.context = context;
            this.appPackage = appPackage;
            this.downloadUrl = downloadUrl;
            this.versionInfo = versionInfo;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            File downloadDir;
            // Saves to the public Downloads directory when external storage is mounted, and
            // otherwise to the app's private cache directory. The chmod in installApk widens read
            // access to the file wherever it is saved.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                downloadDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
            } else {
                downloadDir = context.getCacheDir();
            }

            if (!downloadDir.exists()) {
                downloadDir.mkdir();
            }
            targetFile = new File(downloadDir, fileName);

            // An existing file is reused only if it parses as an APK and isNewerVersionApk accepts
            // it against versionInfo. A missing file, one that does not parse or one that is
            // rejected is downloaded again.
            if (targetFile.exists()) {
                String fileSrc = targetFile.getAbsolutePath();
                if (CommonUtils.isValidApkArchive(context, fileSrc)) {
                    if (!CommonUtils.isNewerVersionApk(context,
                            fileSrc, versionInfo, appPackage)) {
                        needDownload = true;
                    }
                } else {
                    needDownload = true;
                }
            } else {
                needDownload = true;
            }
        }

        @Override
        protected File doInBackground(Object... params) {
            return this.resolveFile(params);
        }

        protected File resolveFile(Object... params) {
            if (needDownload) {
                // Returns null when the download throws, and installDownloaded then skips
                // installation.
                return downloadFile(context, downloadUrl, versionInfo, targetFile);
            }
            return targetFile;
        }

        @Override
        protected void onPostExecute(File result) {
            this.installDownloaded(result);
        }

        protected void installDownloaded(File file) {
            super.onPostExecute(file);
            // Installation is offered only when the file's package name matches the expected
            // package and its signatures equal those of the installed app.
            if (file != null && isSignedLikeInstalled(context, file,
                    appPackage.getPackageName())) {
                installApk(context, file);
            }
        }
    }

    /**
     * 检查APK的包名和签名是否与已安装的应用一致
     */
    private static boolean isSignedLikeInstalled(Context context, File apkFile,
                                                 String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // A file that does not parse as a package, has no signatures or names another package
            // is rejected before the installed app is queried.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            // Throws NameNotFoundException if the package is not installed, and the catch turns
            // that into false. Arrays.equals requires the same signatures in the same order.
            PackageInfo installed = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 安装APK
     */
    private static void installApk(Context context, File apkFile) {
        // The default constructor binds the Handler to the calling thread's Looper, which is the
        // main thread when called from onPostExecute. The installer therefore starts from this
        // message on a later pass of that loop.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (apkFile == null) {
                    return;
                }

                // Mode 604 gives the owner read-write access and everyone else read access, so
                // another process, such as the package installer, can open the file. The command's
                // output is ignored.
                runCommand(new String[]{"chmod", "604", apkFile.getAbsolutePath()});

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
                // The installer is launched from the first activity in the stack, not from the
                // context passed in.
                AppConfig.activityStack.get(0).startActivity(intent);
            }
        };
        handler.obtainMessage().sendToTarget();
    }

    /**
     * 运行命令
     */
    private static String runCommand(String[] command) {
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = null;
        InputStream inputStream = null;
        try {
            // Error output is merged into standard output so that one read drains both. The loop
            // then reads one byte at a time until the end of the stream.
            processBuilder.redirectErrorStream(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            process = processBuilder.start();
            inputStream = process.getInputStream();
            int c;
            while ((c = inputStream.read()) != -1) {
                out.write(c);
            }
            // Bytes are decoded with the platform default charset. An IOException returns null,
            // and on both paths the finally block closes the stream and destroys the process.
            return out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * 下载文件
     */
    private static File downloadFile(Context context, String url,
                                    UpdateVo versionInfo, File targetFile) {
        URL fileUrl = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        // Marked before any network work, so requestAppVersion can see that a download is in
        // progress.
        downloadState = mode_down.isDowning;

        try {
            fileUrl = new URL(ApiClient.resolveUrl(url));
            conn = (HttpURLConnection) fileUrl.openConnection();
            // Sets a 5 s connect timeout and a 10 s timeout between reads. A timeout throws, which
            // leads to a null return and the exception state.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == 200) {
                // Only a 200 response touches the file: the old copy is deleted and the body is
                // streamed in 1 KB chunks.
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                fos = new FileOutputStream(targetFile);
                inputStream = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }

                // 检查apk包是否有效
                if (!CommonUtils.isValidApkArchive(context, targetFile.getPath())) {
                    // An invalid archive sets the state to exception but still returns the file;
                    // the signature check in installDownloaded is the later gate.
                    downloadState = mode_down.exception;
                }
            }
        } catch (Exception e) {
            downloadState = mode_down.exception;
            e.printStackTrace();
            return null;
        } finally {
            // Resets the state to finish after a successful download or a non-200 response, so
            // later checks are not suppressed. The exception state is kept after a failed or
            // invalid download.
            if (downloadState != mode_down.exception) {
                downloadState = mode_down.finish;
            }

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
        return targetFile;
    }
}
