package cn.com.obmenix.pm.db;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sqlite.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.FTSMsgManager;
import cn.com.obmenix.pm.protocol.bean.Contact;

/**
 * The search index's database is one handle shared by reference count: the index rebuild after a
 * login (DataUpdateActivity) and the message syncs use it at the same time; the rebuild failing
 * left the person on the data update screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FTSDbHelperTest {
    @Test
    public void aCallerWhileAnotherOpensTheIndexGetsIt() throws Exception {
        FTSDbHelper helper = new FTSDbHelper();
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread opening = new Thread(() -> {   // the file's opening takes its time: the helper stays busy
            synchronized (helper) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        opening.start();
        held.await();
        SQLiteDatabase[] got = new SQLiteDatabase[2];
        Thread sync = new Thread(() -> got[0] = helper.getWritableDatabase());
        sync.start();
        while (sync.getState() != Thread.State.BLOCKED) Thread.sleep(5);
        Thread rebuild = new Thread(() -> got[1] = helper.getWritableDatabase());
        rebuild.start();
        while (rebuild.isAlive() && rebuild.getState() != Thread.State.BLOCKED) Thread.sleep(5);
        release.countDown();
        sync.join();
        rebuild.join();
        assertNotNull(got[1]);
        assertSame(got[0], got[1]);
        helper.close();
        helper.close();
    }

    @Test
    public void aSyncLeavesTheRebuildsDatabaseOpen() {
        FTSMsgManager fts = new FTSMsgManager("FTSMsgManager");
        SQLiteDatabase rebuilding = fts.ftsDbHelper.getWritableDatabase();
        Message synced = new Message();
        synced.type = Contact.Type.group;
        synced.gid = "g1";
        fts.onSyncMessage(Collections.singletonList(synced));
        assertTrue(rebuilding.isOpen());
        fts.ftsDbHelper.close();
    }
}
