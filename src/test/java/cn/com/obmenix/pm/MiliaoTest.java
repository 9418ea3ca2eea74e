/*
 * Starts the secret-chat list screen directly after login and waits for its fragment's list to get
 * an adapter. It then selects the menu's one item, checks that the contact picker is asked for a
 * single colleague, and checks that destroying the screen removes the list's presenter from the
 * presence listeners.
 */
package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.pm.ui.activity.MiliaoConversationActivity;
import cn.com.obmenix.pm.ui.activity.NewContactsPickerActivity;
import cn.com.obmenix.pm.ui.fragment.MiLiaoConversationFragment;

/** The secret-chat list the manifest declares (MiliaoConversationActivity): it opens with its list, and its menu asks for one colleague. */
@RunWith(RobolectricTestRunner.class)
public class MiliaoTest extends AppDriver.ServerTest {

    @Test
    public void secretChatListOpensAndItsMenuPicksOneColleague() throws Exception {
        loggedIn();
        MiliaoConversationActivity miliao = driver.start(MiliaoConversationActivity.class, new Intent(driver.app, MiliaoConversationActivity.class));
        // The container id comes from the com.syrorix.pms R class, not this package's R.
        MiLiaoConversationFragment list = (MiLiaoConversationFragment) miliao.getSupportFragmentManager().findFragmentById(com.syrorix.pms.R.id.fragment_container);
        assertNotNull(list);
        // Polled for up to 5000 ms rather than asserted at once.
        assertTrue(driver.waitFor(() -> list.mRecyclerView != null && list.mRecyclerView.getAdapter() != null, 5000));
        StartApp.show(miliao, 1);

        Menu menu = shadowOf(miliao).getOptionsMenu();
        assertEquals(1, menu.size());
        miliao.onOptionsItemSelected(menu.getItem(0));
        // peek reads the last intent started for a result and leaves it queued.
        Intent picker = shadowOf(miliao).peekNextStartedActivityForResult().intent;
        assertEquals(NewContactsPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("extra_single_mode", false));
        assertEquals(1, picker.getIntExtra("extra_max_select", 0));
        StartApp.show(driver.follow(miliao, 5000), 2);
        // closed, its list's presenter hears the user's presence no more
        miliao.finish();
        // finish alone does not run the destroy lifecycle here, so the controller holding this
        // activity is destroyed explicitly before the listener check.
        driver.started.stream().filter(c -> c.get() == miliao).forEach(AppDriver::destroy);
        assertTrue(!cn.com.obmenix.pm.manager.AppClient.getInstance().getPresenceManage().listeners.contains(list.getPresenter()));
    }
}
