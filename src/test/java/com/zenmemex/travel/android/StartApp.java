package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.activity.IntrosActivity;
import com.zenmemex.travel.android.activity.WelcomeActivity;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * The start, as the host does it: the stand-in server, the permissions a user allows, the splash
 * (WelcomeActivity) that signs in and, on this first run, hands over to the guide, whose last page
 * opens the main screen, which loads its adverts and products. Run alone
 * (mvn -q test -Dtest=StartApp): it prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Starts the app from its launcher screen and returns the main screen with its data in. */
    static MainV6Activity start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StandIn.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(IntrosActivity.class.getName(), next.getComponent().getClassName());
        IntrosActivity guide = Robolectric.buildActivity(IntrosActivity.class, next).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View enter = pages.getChildAt(i).findViewById(R.id.btn_enter);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        next = shadowOf(guide).getNextStartedActivity();
        MainV6Activity main = Robolectric.buildActivity(MainV6Activity.class, next).setup().get();
        ListView products = ((MPullToRefreshListView) main.findViewById(R.id.prl_product)).getRefreshableView();
        StandIn.waitFor(() -> products.getAdapter() != null
                && products.getAdapter().getCount() > products.getHeaderViewsCount());
        return main;
    }

    /** The texts of the screen's visible text views, top to bottom. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void startApp() throws Exception {
        StandInServer server = StandIn.start();
        try {
            Activity main = start();
            View decor = main.getWindow().getDecorView();
            System.out.println("== " + main.getClass().getSimpleName() + " ==");
            for (String text : texts(decor)) {
                System.out.println(text);
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start.png");
        } finally {
            StandIn.stop(server);
        }
    }
}
