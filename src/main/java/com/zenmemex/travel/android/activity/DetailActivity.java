package com.zenmemex.travel.android.activity;

/**
 * Base of the screens below the tabs: BaseActivity's top bar with the back button, no bottom bar.
 */
public class DetailActivity extends BaseActivity {
}
