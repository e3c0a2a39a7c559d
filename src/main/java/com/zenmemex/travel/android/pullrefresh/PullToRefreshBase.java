package com.zenmemex.travel.android.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器。
 * A vertical container: a header indicator, the refreshable view (created by the subclass) and a
 * footer indicator (a list holds the header indicator as its own first row instead). Pulling
 * down past the threshold while the view is at its top calls onPullDownToRefresh (Mode.BOTH);
 * pulling up past it while the view is at its bottom calls onPullUpToRefresh (Mode.BOTH and
 * Mode.PULL_FROM_END). The indicator then stays shown with "正在刷新..." until onRefreshComplete.
 * Children declared inside it in XML go into the refreshable view (e.g. the ScrollView's content).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls are allowed.
     */
    public enum Mode {
        /** no pull at all */
        DISABLED,
        /** only pulling up at the bottom (load more) */
        PULL_FROM_END,
        /** pulling down at the top (refresh) and up at the bottom (load more) */
        BOTH
    }

    /**
     * Called when the last item of a list becomes visible and the scrolling stops.
     */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * Receives both pulls.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** the finger moves this many times the distance the indicator grows */
    private static final float FRICTION = 2.0f;

    private static final String PULL_DOWN_TEXT = "下拉刷新";
    private static final String RELEASE_DOWN_TEXT = "松开刷新";
    private static final String PULL_UP_TEXT = "上拉加载更多";
    private static final String RELEASE_UP_TEXT = "松开加载更多";
    private static final String REFRESHING_TEXT = "正在刷新...";

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    /** the pull needed to refresh, and the indicator height while refreshing (50dp) */
    private final int refreshHeight;

    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> refreshListener;

    private float initialX, initialY;
    private boolean beingDragged;
    /** true while the current pull is a pull down at the top, false for a pull up at the bottom */
    private boolean pullFromStart;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());

        headerView = createIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        // The inner view was built from the same XML attributes: it must not take the
        // container's id, nor stay hidden when the container is declared hidden.
        refreshableView.setVisibility(View.VISIBLE);
        footerView = createIndicator(context);

        addHeaderIndicator(headerView);
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footerView, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Creates the view that scrolls and gets refreshed (called from the constructor).
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Puts the header indicator above the refreshable view (called from the constructor).
     */
    protected void addHeaderIndicator(View header) {
        super.addView(header, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * @return true when the refreshable view shows its very top, so a pull down may start
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * @return true when the refreshable view shows its very end, so a pull up may start
     */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    /**
     * Hides the refresh indicators once the caller has finished loading.
     */
    public void onRefreshComplete() {
        refreshing = false;
        beingDragged = false;
        setIndicatorHeight(headerView, 0);
        setIndicatorHeight(footerView, 0);
    }

    /**
     * XML children go into the refreshable view (a ScrollView takes its content this way).
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("The refreshable view is not a ViewGroup");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialX = event.getX();
            initialY = event.getY();
            beingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            startDragIfPulled(event);
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // reached only when no child took the touch (e.g. an empty area)
                initialX = event.getX();
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfPulled(event);
                }
                if (beingDragged) {
                    onPull(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    onRelease();
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isPullEnabled() {
        return mode != Mode.DISABLED && refreshListener != null && !refreshing;
    }

    private void startDragIfPulled(MotionEvent event) {
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mode == Mode.BOTH && isReadyForPullStart()) {
            beingDragged = true;
            pullFromStart = true;
        } else if (dy < 0 && isReadyForPullEnd()) {
            beingDragged = true;
            pullFromStart = false;
        }
    }

    /**
     * The indicator grows with the pull and tells whether letting go will refresh.
     */
    private void onPull(float y) {
        float distance = pullFromStart ? y - initialY : initialY - y;
        int height = Math.round(Math.max(0, distance) / FRICTION);
        TextView indicator = pullFromStart ? headerView : footerView;
        setIndicatorHeight(indicator, height);
        if (pullFromStart) {
            indicator.setText(height >= refreshHeight ? RELEASE_DOWN_TEXT : PULL_DOWN_TEXT);
        } else {
            indicator.setText(height >= refreshHeight ? RELEASE_UP_TEXT : PULL_UP_TEXT);
        }
    }

    /**
     * Far enough: the indicator stays at the refresh height and the listener is called;
     * otherwise it goes away.
     */
    private void onRelease() {
        TextView indicator = pullFromStart ? headerView : footerView;
        if (indicator.getLayoutParams().height < refreshHeight) {
            setIndicatorHeight(indicator, 0);
            return;
        }
        refreshing = true;
        indicator.setText(REFRESHING_TEXT);
        setIndicatorHeight(indicator, refreshHeight);
        if (pullFromStart) {
            refreshListener.onPullDownToRefresh(this);
        } else {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        indicator.setTextColor(Color.GRAY);
        indicator.setVisibility(View.GONE);
        return indicator;
    }

    private static void setIndicatorHeight(TextView indicator, int height) {
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = height;
        indicator.setLayoutParams(params);
        indicator.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }
}
