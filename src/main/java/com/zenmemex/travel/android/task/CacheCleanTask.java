/*
 * Run by a Timer, it lists every file under cacheDir, sorts them by last-modified time with the
 * oldest first, and deletes from the front until CommonUtils.getTotalFileSize reports no more than
 * the limit.
 */
package com.zenmemex.travel.android.task;

import com.zenmemex.travel.android.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;

/**
 * 检查缓存文件是否超过允许的最大值
 * 如果超过允许的最大值, 就删除最旧的然后再检查一次
 * 直到缓存文件不大于允许的最大值为止
 */
public class CacheCleanTask extends TimerTask {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; the loop condition is strict, so a cache of exactly
     * this size is left alone.
     */
    private static final int MAX_CACHE_FILE_SIZE = 100 * 1024 * 1024;
    /**
     * Static, so runs from separate CacheCleanTask instances never clean at the same time.
     */
    private static final Object lock = new Object();
    private String cacheDir;

    public CacheCleanTask(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public void run() {
        synchronized (lock) {
            ArrayList<File> found = new ArrayList<>();
            List<File> files = CommonUtils.listFilesRecursive(cacheDir, found);
            // 按照时间排序
            Collections.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    File o11 = (File) o1;
                    File o21 = (File) o2;
                    return compareByModified(o11, o21);
                }

                public int compareByModified(File o1, File o2) {
                    // Ascending order puts the oldest file at index 0, which the delete loop takes
                    // first.
                    if (o1.lastModified() == o2.lastModified()) return 0;
                    else if (o1.lastModified() < o2.lastModified())
                        return -1;
                    else return 1;
                }
            });
            // 如果所有文件的大小总和大于MAX_CACHE_FILE_SIZE就开始删除最旧文件
            while (CommonUtils.getTotalFileSize(files) > MAX_CACHE_FILE_SIZE) {
                CommonUtils.deleteRecursively(files.get(0).getAbsolutePath());
                // Removing the entry keeps the next size total from counting the file just
                // deleted.
                files.remove(0);
            }
        }
    }
}
