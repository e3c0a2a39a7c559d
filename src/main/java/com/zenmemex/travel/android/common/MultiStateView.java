/*
 * Switches one FrameLayout between a content child and up to four optional state screens (loading,
 * empty, error and no network), showing exactly one at a time. The state screens are inflated from
 * layout attributes in the constructor and added as children first. The first other child added
 * afterwards, normally from XML, becomes the content view through the addView overrides. The
 * initial state comes from an attribute but is only displayed once the view is attached; after
 * that, setViewState changes the state, starts or stops the loading animation and updates
 * visibility.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StringUtils;

public class MultiStateView extends FrameLayout {
	private LayoutInflater inflater;
	private View contentView;
	private View loadingView;
	private View emptyView;
	private View errorView;
	private View noNetView;
	/**
	 * Holds one of the five constants below, but setViewState stores any int it is given, so this
	 * can also hold other values.
	 */
	private int viewState = CONTENT;
	private TextView errorTitleView;
	private Button refreshButton;
	private Button noNetRefreshButton;
	/**
	 * These are private, so outside callers pass the raw values 0 to 4; the same numbers are read
	 * from the state attribute in the layout.
	 */
	private static final int CONTENT = 0;
	private static final int ERROR = 1;
	private static final int EMPTY = 2;
	private static final int LOADING = 3;
	private static final int NONET = 4;

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(attrs);
	}

	public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(attrs);
	}

	public MultiStateView(Context context) {
		this(context, null);
	}

	private ImageView createFrameImage(int frameResId) {
		ImageView frameView = new ImageView(this.getContext());
		frameView.setBackgroundResource(frameResId);
		return frameView;
	}

	private void initFromAttributes(AttributeSet attrs) {
		inflater = LayoutInflater.from(getContext());
		// Styleable entries are read by index: 0 is the empty layout, 1 the error layout, 2 the
		// loading layout, 3 the no-network layout and 4 the initial state. A missing layout
		// attribute yields -1, and that screen is skipped.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MultiStateView);
		int loadingId = a.getResourceId(2, -1);
		if (loadingId > -1) {
			// The screen is inflated with this view as parent but not attached, so its layout
			// params come from its XML. The field is set before addView so that isContentCandidate
			// refuses it as content.
			loadingView = inflater.inflate(loadingId, this, false);

			// The loading layout must contain a ViewFlipper with id vf_load, and the four
			// drawables below become its frames.
			loadFlipper = (ViewFlipper) loadingView.findViewById(R.id.vf_load);

			int[] resid_array = { R.drawable.app_loading0, R.drawable.app_loading1, R.drawable.app_loading2, R.drawable.app_loading3 };
			for (int i = 0; i < resid_array.length; i++) {
				loadFlipper.addView(createFrameImage(resid_array[i]));
			}
			// The interval is in milliseconds, so four frames give one 720 ms animation cycle.
			// Flipping starts when the loading state is set.
			loadFlipper.setFlipInterval(180);

			addView(loadingView, loadingView.getLayoutParams());
		}

		int emptyId = a.getResourceId(0, -1);
		if (emptyId > -1) {
			emptyView = inflater.inflate(emptyId, this, false);
			addView(emptyView, emptyView.getLayoutParams());
		}

		int errorId = a.getResourceId(1, -1);
		if (errorId > -1) {
			errorView = inflater.inflate(errorId, this, false);
			// Either lookup may be null if the error layout lacks the id, and setErrorTitle and
			// setRefreshListener then skip it.
			errorTitleView = (TextView) errorView.findViewById(R.id.tv_error_title);
			refreshButton = (Button) errorView.findViewById(R.id.btn_error_refresh);
			addView(errorView, errorView.getLayoutParams());
		}

		int nonetId = a.getResourceId(3, -1);
		if (nonetId > -1) {
			noNetView = inflater.inflate(nonetId, this, false);
			noNetRefreshButton = (Button) noNetView.findViewById(R.id.btn_not_net_refresh);
			addView(noNetView, noNetView.getLayoutParams());
		}

		// An unknown attribute value falls to CONTENT. Only the loading state starts the flipper
		// here, and nothing is made visible until onAttachedToWindow.
		int viewState = a.getInt(4, CONTENT);
		switch (viewState) {
		case NONET:
			this.viewState = NONET;
			break;
		case LOADING:
			this.viewState = LOADING;
			if (loadFlipper != null) {
				loadFlipper.startFlipping();
			}
			break;
		case ERROR:
			this.viewState = ERROR;
			break;
		case EMPTY:
			this.viewState = EMPTY;
			break;
		case CONTENT:
		default:
			this.viewState = CONTENT;
		}

		a.recycle();
	}

	/**
	 * One listener serves both refresh buttons, so it can only tell them apart by the clicked view
	 * it receives.
	 */
	public void setRefreshListener(OnClickListener onClickListener) {
		if (refreshButton != null) {
			refreshButton.setOnClickListener(onClickListener);
		}
		if (noNetRefreshButton != null) {
			noNetRefreshButton.setOnClickListener(onClickListener);
		}
	}

	public void setErrorTitle(String txt) {
		if (errorTitleView != null) {
			if (!StringUtils.isEmpty(txt)) {
				errorTitleView.setText(txt);
			} else {
				// Null or empty text sets a fixed default title instead of leaving the previous
				// one in place.
				errorTitleView.setText("获取数据失败");
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attaching without any non-state child fails at once. The first visibility pass also
		// happens here, so a state chosen before attachment becomes visible now.
		if (contentView == null) {
			throw new IllegalArgumentException("Content view is not defined");
		}
		showCurrentState();
	}

	@Override
	public void addView(View child) {
		// Every add path runs the same check, so whichever overload the framework or a caller
		// uses, the first non-state child becomes content and any later children stay as plain
		// extra children.
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child, index);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child, index, params);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int width, int height) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		super.addView(child, width, height);
	}

	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		return super.addViewInLayout(child, index, params);
	}

	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		if (isContentCandidate(child)) {
			contentView = child;
		}
		return super.addViewInLayout(child, index, params, preventRequestLayout);
	}

	public int getViewState() {
		return viewState;
	}

	/**
	 * The title is applied even when the state is unchanged, because setViewState returns early
	 * but setErrorTitle does not.
	 */
	public void setViewStateWithTitle(int state, String errTitle) {
		setViewState(state);
		setErrorTitle(errTitle);
	}

	private ViewFlipper loadFlipper;

	public void setViewState(int state) {
		// Setting the current state again does nothing, so visibility is not reapplied.
		if (state != viewState) {
			viewState = state;
			if (loadFlipper != null) {
				if (state == LOADING) {
					loadFlipper.startFlipping();
				} else {
					if (loadFlipper.isFlipping()) {
						loadFlipper.stopFlipping();
					}
				}
			}
			showCurrentState();
		}
	}

	/**
	 * Show the current view state.
	 */
	private void showCurrentState() {
		// Each case throws if its own screen is missing, for example setViewState(2) without an
		// empty layout attribute, and then hides every other view that exists. An unrecognised
		// state shows the content view.
		switch (viewState) {
		case LOADING:
			if (loadingView == null)
				throw new NullPointerException("Loading View");
			loadingView.setVisibility(View.VISIBLE);
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			if (noNetView != null)
				noNetView.setVisibility(View.GONE);
			break;
		case EMPTY:
			if (emptyView == null)
				throw new NullPointerException("Empty View");
			emptyView.setVisibility(View.VISIBLE);
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			if (noNetView != null)
				noNetView.setVisibility(View.GONE);
			break;
		case ERROR:
			if (errorView == null)
				throw new NullPointerException("Error View");
			errorView.setVisibility(View.VISIBLE);
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			if (noNetView != null)
				noNetView.setVisibility(View.GONE);
			break;
		case NONET:
			if (noNetView == null)
				throw new NullPointerException("NoNet View");
			noNetView.setVisibility(View.VISIBLE);
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			break;
		case CONTENT:
		default:
			if (contentView == null)
				throw new NullPointerException("Content View");
			contentView.setVisibility(View.VISIBLE);
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			if (errorView != null)
				errorView.setVisibility(View.GONE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			if (noNetView != null)
				noNetView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Checks to see if the view passed as a parameter can be set to
	 * {@code contentView}
	 *
	 * @param view
	 *            New child
	 * @return boolean
	 */
	private boolean isContentCandidate(View view) {
		// A view qualifies if no content is set yet or it is the same content view being added
		// again, and it is none of the four state screens.
		return (contentView == null || contentView == view) && view != loadingView && view != errorView && view != emptyView && view != noNetView;
	}
}
