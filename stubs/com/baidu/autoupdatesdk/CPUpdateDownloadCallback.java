/** Stand-in for the Baidu auto-update SDK's CPUpdateDownloadCallback: progress of an update download. */
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {

    void onDownloadComplete(String apkPath);

    void onFail(Throwable error, String content);

    void onPercent(int percent, long receivedLength, long fileSize);

    void onStart();

    void onStop();
}
