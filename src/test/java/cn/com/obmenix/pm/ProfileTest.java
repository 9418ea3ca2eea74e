package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.activity.EditBusinessCardActivity;
import cn.com.obmenix.pm.ui.activity.EditGroupActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.ModifyGroupActivity;
import cn.com.obmenix.pm.ui.activity.Os2Activity;
import stubs.server.Store;

/** Job C: the own profile and its edit, friend groups and a friend moved between them, departments. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppDriver.ServerTest {
    /** Me → own profile (the server's detail), the signature edited there: the server stores it and the profile shows it. */
    @Test
    public void ownSignatureEditedIsStoredAndShown() {
        IntroductionActivity profile = (IntroductionActivity) tapOnMe(loggedIn(), R.id.rl_introduction);
        View card = profile.getWindow().getDecorView();
        assertTrue(AppDriver.texts(card).toString(), driver.waitFor(() -> AppDriver.texts(card).containsAll(Arrays.asList("Alice", "Head Office")), 10000));

        profile.mainBinding.infoLayout.signatureText.performClick();
        EditBusinessCardActivity edit = (EditBusinessCardActivity) driver.follow(profile, 5000);
        // the input with its hint, its limit a label under it, the toolbar's item the one that saves (no second 确定 beside it)
        EditText input = edit.findViewById(R.id.editText);
        View limit = edit.findViewById(R.id.business_card_input_limit);
        assertEquals("请输入内容 最多可输入100个字 false", input.getHint() + " " + ((android.widget.TextView) limit).getText() + " " + (limit instanceof EditText));
        assertEquals(null, AppDriver.viewWithText(edit.findViewById(R.id.flContent), "确定"));
        input.setText("Shipping on Friday");
        AppDriver.tapToolbarItem(edit, edit.getString(R.string.submit));
        assertTrue(driver.waitFor(edit::isFinishing, 10000));
        synchronized (server.store()) {
            assertEquals("Shipping on Friday", server.store().user("u1001").message);
        }
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Shipping on Friday", profile.mainBinding.infoLayout.signatureText.getText().toString());
    }

    /** The own card's area and other mobile (no screen of the app opens them: started as the card opens its fields), each saved: the server stores the area, the stored detail holds both. */
    @Test
    public void ownAreaAndOtherMobileEditedAreStored() {
        IntroductionActivity profile = (IntroductionActivity) tapOnMe(loggedIn(), R.id.rl_introduction);
        View card = profile.getWindow().getDecorView();
        assertTrue(AppDriver.texts(card).toString(), driver.waitFor(() -> AppDriver.texts(card).contains("Alice"), 10000));
        String[][] edits = {{"AREA", "Shanghai"}, {"OTHERMOBILE", "13900000009"}};
        for (String[] field : edits) {
            EditBusinessCardActivity edit = driver.start(EditBusinessCardActivity.class, new Intent(driver.app, EditBusinessCardActivity.class)
                    .putExtra("id", "u1001").putExtra("title", field[0]).putExtra("VcardType", EditBusinessCardActivity.VcardType.valueOf(field[0])));
            ((EditText) edit.findViewById(R.id.editText)).setText(field[1]);
            AppDriver.tapToolbarItem(edit, edit.getString(R.string.submit));
            assertTrue(driver.waitFor(edit::isFinishing, 10000));
        }
        synchronized (server.store()) {
            assertEquals("Shanghai", server.store().user("u1001").area);
        }
        PersonDetailEntity detail = AppClient.getInstance().getPersonDetailManager().getPersonDetail("u1001");
        assertEquals("Shanghai 13900000009", detail.getArea() + " " + detail.getPhone2());
    }

    /** Me → own profile → its photo → album: a picture picked, cropped and confirmed is stored by the server, 修改成功, and shown. */
    @Test
    public void ownPhotoPickedCroppedAndConfirmedIsStoredAndShown() throws Exception {
        PictureTest.Gallery.picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0002.jpg");
        PictureTest.Gallery.picture.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(PictureTest.Gallery.picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        Robolectric.setupContentProvider(PictureTest.Gallery.class, "media");
        IntroductionActivity profile = (IntroductionActivity) tapOnMe(loggedIn(), R.id.rl_introduction);
        View card = profile.getWindow().getDecorView();
        assertTrue(AppDriver.texts(card).toString(), driver.waitFor(() -> AppDriver.texts(card).contains("Head Office"), 10000));

        profile.mainBinding.iconImage.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // album
        Intent pick = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        Activity crop = driver.follow(profile, 5000);
        AppDriver.viewWithText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok)).performClick();
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        String done = profile.getString(R.string.change_success);
        driver.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            assertEquals("photo/u1001", server.store().user("u1001").photo);
        }
        ImageView photo = profile.mainBinding.iconImage;   // the new photo (the server's), not the 24px default avatar
        assertTrue(driver.waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() > 24, 10000));
    }

    /** The contacts tab's tree: the list holding the friend groups and their friends. */
    static RecyclerView tree(View root) {
        View group = AppDriver.viewWithText(root, ContactsTest.FRIENDS);
        while (!(group instanceof RecyclerView)) group = (View) group.getParent();
        return (RecyclerView) group;
    }

    /** Contacts tree → long press a group → my groups → add "Family"; then Bob's profile → move → Family: the server holds both and the open tree, gone back to, shows Bob under Family alone; Family deleted, the tree shows him in the default group. */
    @Test
    public void friendGroupAddedAndFriendMovedIntoIt() {
        Main_Activity main = contactsTab();
        RecyclerView tree = tree(main.getWindow().getDecorView());
        EditGroupActivity groups = friendGroups(driver, main);
        shadowOf(groups).clickMenuItem(R.id.action_add);
        editGroup(driver, groups, "Family", DialogAction.POSITIVE);
        Store.FriendGroup[] family = new Store.FriendGroup[1];
        assertTrue(driver.waitFor(() -> (family[0] = friendGroup("Family")) != null, 10000));

        // Bob's profile from his photo in the tree, its menu's "move to group", then Family
        assertTrue(driver.waitFor(() -> ContactsTest.tapRow(tree, ContactsTest.FRIENDS), 5000));
        View[] bob = new View[1];
        assertTrue(driver.waitFor(() -> (bob[0] = rowOf(tree, "Bob")) != null, 5000));
        bob[0].findViewById(R.id.imgv_avatar).performClick();
        IntroductionActivity profile = (IntroductionActivity) driver.follow(main, 5000);
        shadowOf(profile).clickMenuItem(R.id.full);
        profile.menuPopupWindow.getContentView().findViewById(R.id.menu_move).performClick();
        Activity change = driver.follow(profile, 5000);
        View choices = change.getWindow().getDecorView();
        assertTrue(AppDriver.texts(choices).toString(), driver.waitFor(() -> ContactsTest.tapRow(choices, "Family"), 5000));
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return family[0].friends.containsKey("u1002");
            }
        }, 10000));
        assertTrue(driver.waitFor(change::isFinishing, 5000));
        profile.onBackPressed();

        // back on the contacts tree that was open (roster_group_change): Family (the last group) holds Bob, the default group Carol alone
        assertTrue(AppDriver.texts(tree).toString(), driver.waitFor(() -> AppDriver.texts(rowOf(tree, ContactsTest.FRIENDS)).contains("0/1"), 10000));
        assertTrue(AppDriver.texts(tree).toString(), driver.waitFor(() -> {
            tree.scrollToPosition(tree.getAdapter().getItemCount() - 1);
            return ContactsTest.tapRow(tree, "Family");
        }, 5000));
        assertTrue(AppDriver.texts(tree).toString(), driver.waitFor(() -> {
            tree.scrollToPosition(tree.getAdapter().getItemCount() - 1);
            List<String> seen = AppDriver.texts(tree);
            return seen.indexOf("Bob") > seen.indexOf("Family") && seen.indexOf("Family") >= 0 && seen.indexOf("Bob") == seen.lastIndexOf("Bob");
        }, 5000));

        // Family deleted from my groups: the server moves Bob to the default group and tells the app (roster_group_change), so the open tree lists him there
        groups = friendGroups(driver, main);
        AppDriver.tapRow(rowOf(groups.findViewById(R.id.recycler_view), "Family"));
        editGroup(driver, groups, null, DialogAction.NEUTRAL);
        groups.onBackPressed();
        assertTrue(AppDriver.texts(tree).toString(), driver.waitFor(() -> AppDriver.texts(tree).containsAll(Arrays.asList("0/2", "Bob")), 10000));
    }

    /** Contacts tree → long press the friend group → its one item, my groups (EditGroupActivity). */
    static EditGroupActivity friendGroups(AppDriver driver, Main_Activity main) {
        rowOf(tree(main.getWindow().getDecorView()), ContactsTest.FRIENDS).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        return (EditGroupActivity) driver.follow(main, 5000);
    }

    /** The group editor a person opens (add from the menu, or a row), its name typed and a button pressed; its answer reaches the list. */
    static void editGroup(AppDriver driver, EditGroupActivity groups, String name, DialogAction button) {
        ModifyGroupActivity edit = (ModifyGroupActivity) driver.follow(groups, 5000);
        if (name != null) edit.dialog.getInputEditText().setText(name);
        edit.dialog.getActionButton(button).performClick();
        assertTrue(driver.waitFor(edit::isFinishing, 10000));
        shadowOf(groups).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Contacts → organisation → Head Office opened (Development listed), and the settings item shown below the root for an administrator (Alice). */
    static Os2Activity headOffice(AppDriver.ServerTest test) {
        Main_Activity main = test.contactsTab();
        main.getWindow().getDecorView().findViewById(R.id.menu_item_0).performClick();
        Os2Activity organisation = (Os2Activity) test.driver.follow(main, 5000);
        View org = organisation.getWindow().getDecorView();
        assertTrue(AppDriver.texts(org).toString(), test.driver.waitFor(() -> ContactsTest.tapRow(org, "Head Office"), 10000));
        assertTrue(AppDriver.texts(org).toString(), test.driver.waitFor(() -> AppDriver.texts(org).contains("Development"), 10000));
        Menu menu = organisation.toolbar.getMenu();
        assertTrue(test.driver.waitFor(() -> menu.findItem(R.id.menu_os_setting) != null && menu.findItem(R.id.menu_os_setting).isVisible(), 5000));
        return organisation;
    }

    /** Contacts → organisation → Head Office, the administrator's settings → add a sub-department: the server holds it under Head Office and the list shows it. */
    @Test
    public void departmentAddedByTheAdministratorIsStoredAndListed() {
        // the company loads its whole organisation at once: the app lists a department's new rows when all are synced
        server.putConfig("os_load_all", "1");
        Os2Activity organisation = headOffice(this);
        View org = organisation.getWindow().getDecorView();
        // the toolbar's settings, their "add sub-department"
        AppDriver.tapToolbarItem(organisation, "设置");
        AppDriver.tapPopupItem("添加子部门");
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Quality");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(driver.waitFor(() -> {
            synchronized (server.store()) {
                return server.store().depts.values().stream().anyMatch(d -> "Quality".equals(d.name) && "d1".equals(d.parentId));
            }
        }, 10000));
        assertTrue(AppDriver.texts(org).toString(), driver.waitFor(() -> AppDriver.texts(org).contains("Quality"), 10000));
    }

    static View rowOf(View list, String text) {
        for (View row : ContactsTest.rows(list)) {
            if (AppDriver.texts(row).contains(text)) return row;
        }
        return null;
    }

    Store.FriendGroup friendGroup(String name) {
        synchronized (server.store()) {
            for (Store.FriendGroup g : server.store().friendGroupsOf("u1001")) {
                if (name.equals(g.name)) return g;
            }
        }
        return null;
    }
}
