/*
 * Applies favorite add and remove events to the local products table on a background thread.
 * Events are appended with addEvent and taken in FIFO order under a lock on the shared pending
 * list. Each event updates the matching product row's favor_count and is_favored.
 */
package com.zenmemex.travel.android.task;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.db.ProductsDao;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责同步本地数据库中的收藏信息
 */
public class FavorSyncThread extends Thread {

    /**
     * Created and started once, lazily, by getInstance.
     */
    private static FavorSyncThread instance;
    private ProductsDao productsDao;
    private boolean running;
    private List<BusEvent.FavorEvent> pendingEvents;

    public FavorSyncThread() {
        pendingEvents = new ArrayList<>();
        productsDao = new ProductsDao(ApplicationWeekend.getInstance());
    }

    /**
     * Double-checked locking on the class makes the first caller create and start the thread;
     * later calls return the same object.
     */
    public static FavorSyncThread getInstance() {
        if (instance == null) {
            synchronized (FavorSyncThread.class) {
                if (instance == null) {
                    instance = new FavorSyncThread();
                    instance.start();
                }
            }
        }
        return instance;
    }

    @Override
    public void run() {
        // The loop ends as soon as the queue is empty. The thread then finishes and does not wait
        // for later events; a later call to run() works through the queue again.
        running = true;
        while (running) {
            BusEvent.FavorEvent event;
            // Shares the lock with addEvent, so taking an event and adding one never interleave on
            // the list.
            synchronized (pendingEvents) {
                if (pendingEvents.size() == 0) {
                    running = false;
                    continue;
                }
                event = pendingEvents.remove(0);
            }
            // Both branches do the same lookup and update; only the is_favored value differs (1
            // for add, 0 for remove).
            if (event.isAdd()) {
                Map<String, Object> columns = new HashMap<>();
                columns.put("id", event.getProductId());
                List<ProductsResult> list = productsDao.findByColumns(columns);
                // An event for a product with no local row is dropped.
                if (list == null || list.size() <= 0) continue;

                ProductsResult productsResult = list.get(0);
                productsResult.setFavor_count(event.getFavorCount());
                productsResult.setIs_favored(1);
                productsDao.update(productsResult);
            } else {
                Map<String, Object> columns = new HashMap<>();
                columns.put("id", event.getProductId());
                List<ProductsResult> list = productsDao.findByColumns(columns);
                if (list == null || list.size() <= 0) continue;

                ProductsResult productsResult = list.get(0);
                productsResult.setFavor_count(event.getFavorCount());
                productsResult.setIs_favored(0);
                productsDao.update(productsResult);
            }
        }
    }

    @Override
    public synchronized void start() {
        super.start();
        // Set after super.start(), which runs in parallel with run() also setting it to true.
        running = true;
    }

    /**
     * Only queues the event; it neither starts nor wakes the thread.
     */
    public void addEvent(BusEvent.FavorEvent event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
    }
}
