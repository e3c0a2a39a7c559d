/*
 * Walks through the first run using StartApp.start: the launcher screen signs in, the guide opens
 * the main screen, and the main screen loads from the server started by StandIn. The test then
 * checks three things. The first-run flag has been cleared, the visible texts include both section
 * titles, and the product list holds a known product.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.vo.ProductsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * The start: from the launcher screen through the guide (a first run) to the main screen showing
 * the stand-in's adverts and products.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theFirstRunGoesThroughTheGuideToTheMainScreenWithAdvertsAndProducts() throws Exception {
        // The server is started before the app so that every request goes to it. The finally block
        // stops it even if an assertion fails.
        StandInServer server = StandIn.start();
        try {
            MainV6Activity main = StartApp.start();
            // The default passed is true, so the check passes only if the guide actually stored
            // isFirst as false.
            assertFalse(main.getSharedPreferences("isLogin", 0).getBoolean("isFirst", true));

            List<String> texts = StartApp.texts(main.getWindow().getDecorView());
            // The collected texts are the failure message, so a miss shows what was on screen.
            assertTrue(texts.toString(), texts.contains("限时抢购") && texts.contains("精品酒店"));
            ListView list = ((MPullToRefreshListView) main.findViewById(R.id.prl_product)).getRefreshableView();
            List<String> names = new ArrayList<>();
            // Starts after the header views, since adapter positions count the headers first.
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Rows that are not ProductsResult are skipped.
                if (item instanceof ProductsResult) {
                    names.add(((ProductsResult) item).getProduct_name());
                }
            }
            assertTrue(names.toString(), names.contains("深圳世界之窗成人票"));
        } finally {
            StandIn.stop(server);
        }
    }
}
