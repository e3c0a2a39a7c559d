/*
 * Moves a MyImageIndicatorView's pager on a timer, sweeping forward to the last page and then back
 * to the first. start() queues one message after intervalMs, and every tick then queues the next
 * one after pauseMs, so a private Handler keeps the chain going. Before it moves, each tick reads
 * the indicator's current index, page count and last refresh time.
 */
package com.zenmemex.travel.android.common.mygallery;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AutoPlayHelper {

    /** 是否自动播放 */
    private boolean autoPlay = false;

    /** 自动播放过程中每个item切换时间间隔，默认2秒 */
    private long intervalMs = 2000;
    /** 自动播放过程中item切换并停顿的时间 ，默认3秒*/
    private long pauseMs = 3000;

    /** 播放方向，0:向右，1:向左 */
    private int direction = 0;

    /** 播放的最大轮数，-1表示无限轮播 */
    private int maxLoops = -1;
    /**
     * Counts forward sweeps that ended on the last page; a maxLoops of -1 means no limit.
     */
    private int loopCount = 0;

    // 用于计时的handler
    private Handler handler = null;
    // 自动轮播的ui控件
    private MyImageIndicatorView indicator = null;

    public AutoPlayHelper(MyImageIndicatorView indicator) {
        this.indicator = indicator;
        // A no-argument Handler binds to the looper of the thread that builds it, so build the
        // helper on a thread with a looper, normally the UI thread.
        handler = new AutoPlayHandler(this);
    }

    public MyImageIndicatorView getIndicator() {
        return this.indicator;
    }

    public void setDelays(long interval, long pause) {
        this.intervalMs = interval;
        this.pauseMs = pause;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void start() {
        if (this.autoPlay) {
            // Clearing both message codes first keeps repeated start() calls from running parallel
            // tick chains.
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(0, this.intervalMs);
        }
    }

    protected void onTick(Message msg) {
        if (this.autoPlay) {
            // The next tick is queued before the early returns, so skipped ticks keep the chain
            // alive. Setting autoPlay to false ends the chain at the next tick.
            handler.sendEmptyMessageDelayed(1, this.pauseMs); // 暂停后再继续
            // 现在时间和最后一次刷新的时间间隔太小，就不刷新了，避免人工干预出现太频繁的闪动
            long diff = System.currentTimeMillis() - this.indicator.getRefreshTime();
            // Moving is skipped when the indicator refreshed less than 2000 ms ago, for example
            // right after a manual swipe.
            if (diff < 2000) {
                return;
            }
            if (maxLoops != -1 && this.loopCount > this.maxLoops) {
                return;
            }
            // 自动播放
            if (this.direction == 0) {
                if (this.indicator.getCurrentIndex() < this.indicator.getTotalCount()) {
                    if (this.indicator.getCurrentIndex() != (this.indicator.getTotalCount() - 1)) {
                        this.indicator.getViewPager().setCurrentItem(this.indicator.getCurrentIndex() + 1, true);
                    } else {
                        // With 3 pages, ticks move 0, 1, 2. The tick at 2 only counts a loop and
                        // flips direction. Ticks then move 2, 1, 0, and the tick at 0 flips back
                        // without counting.
                        this.loopCount++;
                        this.direction = 1;// 反向
                    }
                }
            } else {
                // 自动播放
                if (this.indicator.getCurrentIndex() >= 0) {
                    if (this.indicator.getCurrentIndex() != 0) {
                        this.indicator.getViewPager().setCurrentItem(this.indicator.getCurrentIndex() - 1, true);
                    } else {
                        this.direction = 0;// 正向
                    }
                }
            }
        }
    }

    /**
     * The weak reference lets the helper be collected while messages are pending; those messages
     * are then dropped and the chain stops. Both message codes are handled alike.
     */
    private static class AutoPlayHandler extends Handler {
        private final WeakReference<AutoPlayHelper> helperRef;

        public AutoPlayHandler(AutoPlayHelper helper) {
            helperRef = new WeakReference<AutoPlayHelper>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoPlayHelper helper = helperRef.get();
            if (helper != null) {
                // 让indicator从当前索引自动播放起来
                helper.onTick(msg);
            }
        }
    }
}
