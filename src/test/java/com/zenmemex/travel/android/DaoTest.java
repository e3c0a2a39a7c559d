/*
 * Exercises four local-storage classes on Robolectric's application context, one test each: the
 * data-version store, the product store, the cached-answer store and the favourite sync thread.
 * The static helpers build value objects, so each test can seed a store and read it back through
 * that same store's queries. The sync test seeds products through a ProductsDao, runs
 * FavorSyncThread directly and then reads the results through that DAO, so it expects the thread's
 * writes to be visible there.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.db.ProductsDao;
import com.zenmemex.travel.android.task.FavorSyncThread;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.DataVersionVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local cache: data versions, products, cached answers and the favourite sync.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * Every DAO below is built on this one application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static DataVersionVo version(String key, long version) {
        // A null key gives "{}", so the object is parsed with no key at all, which lets the first
        // test feed a keyless row to saveOrUpdateAll.
        DataVersionVo vo = JsonHelper.fromJson(key == null ? "{}" : "{\"key\":\"" + key + "\"}",
                DataVersionVo.class);
        // The version is set after parsing, so it is present whether or not a key was given.
        vo.setVersion(version);
        return vo;
    }

    private static ProductsResult product(long id, int favorCount) {
        ProductsResult product = new ProductsResult();
        product.setId(id);
        product.setFavor_count(favorCount);
        return product;
    }

    private static BusEvent.FavorEvent favor(boolean add, long productId, int favorCount) {
        BusEvent.FavorEvent event = new BusEvent.FavorEvent();
        event.setAdd(add);
        event.setProductId(productId);
        event.setFavorCount(favorCount);
        return event;
    }

    @Test
    public void newVersionShowsUntilMarkedReadAndAnUpdateKeepsWhatWasRead() {
        DataVersionDao dao = new DataVersionDao(context);
        // The batch mixes a valid row at version 2, a null entry and a keyless row at version 5;
        // the test expects the call to get through all three and to store my_wallet as new.
        dao.saveOrUpdateAll(Arrays.asList(version("my_wallet", 2), null, version(null, 5)));
        assertTrue(dao.hasNewVersion("my_wallet"));
        // A key that was never saved reports no new version.
        assertFalse(dao.hasNewVersion("unknown"));

        // markVersionRead returns the number of rows it changed: 1 the first time, and 0 on the
        // repeat below once the row is already read.
        assertEquals(1, dao.markVersionRead("my_wallet"));
        assertFalse(dao.hasNewVersion("my_wallet"));
        assertEquals(0, dao.markVersionRead("my_wallet"));

        // Saving the same version 2 again must keep the read flag, while version 3 must raise it
        // again.
        dao.saveOrUpdate(version("my_wallet", 2));
        assertFalse(dao.hasNewVersion("my_wallet"));
        dao.saveOrUpdate(version("my_wallet", 3));
        assertTrue(dao.hasNewVersion("my_wallet"));
    }

    @Test
    public void productsAreReplacedByIdAndPaged() {
        ProductsDao dao = new ProductsDao(context);
        List<ProductsResult> products = new ArrayList<>();
        for (long id = 1; id <= 5; id++) {
            products.add(product(id, 0));
        }
        dao.saveReplacing(products);
        // The second batch carries id 2 with favour count 4 and a null to be skipped; the total
        // stays 5, so rows are matched by id, not appended.
        dao.saveReplacing(Arrays.asList(product(2, 4), null));

        assertEquals(5, dao.findAll().size());
        assertEquals(4, dao.findById(2L).getFavor_count());
        // Page size 3 over 5 rows: page 1 holds 3 and page 2 the remaining 2, so pages start at 1.
        assertEquals(3, dao.findPage(1, 3).size());
        assertEquals(2, dao.findPage(2, 3).size());
    }

    @Test
    public void cachedAnswersAreDeletedByPageAndScreenOnly() {
        CommonDao dao = new CommonDao(context);
        dao.saveCommon(1, "main_activity", "a");
        dao.saveCommon(2, "main_activity", "b");
        dao.saveCommon(1, "info_activity", "c");

        // Both keys must match: only the page-1 main_activity row goes, and the page-2 and
        // info_activity rows stay.
        dao.deleteByPageAndAty(1, "main_activity");

        List<CommonVo> left = dao.findAll();
        assertEquals(2, left.size());
        assertEquals(1, dao.findByColumns(dao.buildQueryMap(2, "main_activity")).size());
    }

    @Test
    public void favouriteSyncAppliesEveryBatch() {
        ProductsDao dao = new ProductsDao(context);
        dao.saveReplacing(Arrays.asList(product(7, 0), product(8, 0)));
        // run() is called directly on the test thread, so each batch is applied before the next
        // line.
        FavorSyncThread sync = new FavorSyncThread();

        sync.addEvent(favor(true, 7L, 3));
        sync.run();
        sync.addEvent(favor(false, 8L, 0));
        // Product 8 gets a remove and then an add in one batch; the expected count 9 comes from
        // the later event.
        sync.addEvent(favor(true, 8L, 9));
        sync.run();

        assertEquals(3, dao.findById(7L).getFavor_count());
        // An add event also sets is_favored to 1.
        assertEquals(1, dao.findById(7L).getIs_favored());
        assertEquals(9, dao.findById(8L).getFavor_count());
    }
}
