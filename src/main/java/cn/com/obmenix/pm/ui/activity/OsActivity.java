/*
 * Shows the department roster as an expandable list in a ListView through OsAdapter, loading the
 * root node (id "0") and showing progress on a refresh item in the toolbar. The first load starts
 * in onCreateOptionsMenu, because loadData needs the refresh item. Later loads come from the
 * refresh button or from an RxBus "tag_os_sync_end" event. A letter-index overlay window is added
 * in onResume and removed in onPause. Tapping a group row loads its children, tapping a user row
 * opens a chat, and long-clicks are handled by the adapter.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuItemCompat;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.IAddressBook;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.refreshactionitem.ProgressIndicatorType;
import cn.com.obmenix.pm.refreshactionitem.RefreshActionItem;
import cn.com.obmenix.pm.ui.adapter.OsAdapter;
import cn.com.obmenix.pm.ui.view.LetterlistViewForFriend;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class OsActivity extends ToolbarActivity  implements OsAdapter.RosterActionListener,
        RefreshActionItem.RefreshActionListener {

    public ListView listView;
    public OsAdapter adapter;
    public LetterlistViewForFriend letterList;
    /**
     * Message code used by hideHandler to hide the letter overlay.
     */
    public final int state = 0;
    /**
     * Maps a first letter to the list index where that letter begins; filled by
     * initLetterPositions and read by the letter-index listener.
     */
    public HashMap<String, Integer> letterPositions;
    public TextView overlayView;
    public PmApp app;
    /**
     * Null until onCreateOptionsMenu runs; showRefreshProgress and hideRefreshProgress need it
     * set.
     */
    public RefreshActionItem refreshItem;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the RxBus subscription bound to this activity in onCreate.
        RxDisposableManager.unsubscribe(this);
    }

    /**
     * Hides the soft keyboard using the content view's window token, and only when the input
     * method is active.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content)
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the overlay when the delayed message arrives. The letter listener clears pending
     * messages before posting, so the overlay hides one second after the last letter change.
     */
    public Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == state) {
                overlayView.setVisibility(View.GONE);
            }
        }

    };

    public final void showOverlay() {
        // A new overlay is inflated on each resume and starts hidden. It cannot take focus or
        // touches, so taps pass through to the list.
        overlayView = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        overlayView.setVisibility(View.GONE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlayView, lp);
    }

    public final void hideOverlay() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Removes the overlay added by showOverlay; onPause and onResume keep the two calls
        // paired.
        windowManager.removeViewImmediate(overlayView);
    }

    public final void initViews() {
        setTitle(R.string.tab_os);

        listView = (ListView) findViewById(R.id.roster_list_view);
        letterPositions = new HashMap<>();

        // The activity is passed both as the context and as the RosterActionListener.
        adapter = new OsAdapter(this, this);
        adapter.setExpandIcons(R.drawable.ic_expand_less_black_24dp, R.drawable.disclosure_indicator);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                RosterNode node = (RosterNode) parent.getAdapter().getItem(position);
                if (node.isGroup()) {
                    // Loads the group's children, showing refresh progress before the load and
                    // hiding it after.
                    adapter.loadChildren(position, new OsAdapter.AsyncTaskListener() {

                        @Override
                        public void onPostExecute() {
                            hideRefreshProgress();
                        }

                        @Override
                        public void onPreExecute() {
                            showRefreshProgress();
                        }
                    });
                } else {
                    // Tapping the signed-in user's own row does nothing.
                    if (TextUtils.equals(node.id(), PmApp.currentUserId())) {
                        return;
                    }
                    app.openChat(OsActivity.this, Contact.Type.user, node);
                }
            }
        });

        letterList = (LetterlistViewForFriend) findViewById(R.id.letterlist_view);
        letterList.setOnTouchingLetterChangedListener(new LetterlistViewForFriend.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Letters are looked up in lower case; a letter with no entry is ignored.
                if (letterPositions.get(s.toLowerCase()) == null) {
                    return;
                }
                int position = letterPositions.get(s.toLowerCase());
                listView.setSelection(position);
                overlayView.setText(s);
                overlayView.setVisibility(View.VISIBLE);
                hideHandler.removeMessages(state);
                hideHandler.sendEmptyMessageDelayed(state, 1000);
            }
        });

        // The letter index starts hidden; the positions are still built from nodes.
        letterList.setVisibility(View.GONE);
        initLetterPositions();
    }

    /**
     * Source list for initLetterPositions; it starts empty.
     */
    public ArrayList<RosterNode> nodes = new ArrayList<>();

    /**
     * 首字母对应列表数据的位置
     */
    public final void initLetterPositions() {
        // Records the index where each run of the same first spelling starts. Example: spellings
        // a, a, b, c, c give {a: 0, b: 2, c: 3}. At i = 0 the node is compared with itself, so no
        // duplicate entry is made. An empty list leaves the map untouched.
        String currentStr;
        String previewStr;
        int size = nodes.size();
        if (size > 0) {
            currentStr = "" + nodes.get(0).firstSpell();
            letterPositions.put(currentStr, 0);

            for (int i = 0; i < size; i++) {
                previewStr = currentStr;
                currentStr = "" + nodes.get(i).firstSpell();
                if (!previewStr.equals(currentStr)) {
                    letterPositions.put(currentStr, i);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_os);
        app = PmApp.getInstance();
        initViews();
        // Listens on the main thread for the sync-end event while the activity is bound, and
        // reloads the roster.
        RxBusBuilder.create(Boolean.class)
                .withBound(this)
                .withKey("tag_os_sync_end")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean end) {
                        Timber.tag(OsActivity.class.getSimpleName()).d("onOsSyncEnd");
                        // Before the menu exists, onCreateOptionsMenu performs the load.
                        if (end == null || refreshItem == null) {
                            return;
                        }
                        loadData();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        showOverlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideOverlay();
    }

    @Override
    public void onRefreshButtonClick(RefreshActionItem sender) {
        refresh();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_os_activity, menu);

        // The reload item's action view is a RefreshActionItem; it starts hidden and becomes
        // visible once loadData shows progress.
        MenuItem item = menu.findItem(R.id.menu_os_reload);
        refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(item);
        refreshItem.setMenuItem(item);
        refreshItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);
        refreshItem.setRefreshActionListener(this);
        refreshItem.setMenuItemVisible(false);
        // The first load happens here, because refreshItem now exists.
        loadData();
        return true;
    }

    /**
     * Fetches from the root id "0". The callback can fire several times; progress stops only when
     * hasNext is false, and each non-null root replaces the adapter's root node.
     */
    public final void loadData() {
        showRefreshProgress();
        AppClient.getInstance().addressBook().fetchRoster("0", new IAddressBook.FetchCallback() {
            @Override
            public void onFetched(boolean success, String errorMsg, String errorCode, RosterNode rootNode, boolean hasNext) {
                if (!hasNext) {
                    hideRefreshProgress();
                }
                if (rootNode != null && adapter != null) {
                    adapter.setRootNode(rootNode);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_search) {
            new ActivityBuilder(FTSSearchTypeActivity.class).set("extra_type", 2).start();
            return true;
        }

        // Items not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the long-press popup for a node. The authorize item is hidden when the node is
     * already authorized; authorize opens InputAuthActivity with the node id, and chat opens a
     * conversation.
     */
    public void showActionMenu(final RosterNode node, View view) {
        PopupMenu menu = new PopupMenu(this, view);
        try {
            // Looks up the popup's internal "mPopup" helper by reflection to turn on icons; if
            // this fails, the error is printed and the menu still opens without icons.
            Field[] fields = menu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    Class<?> cls = Class.forName(menuPopupHelper.getClass().getName());
                    Method method = cls.getMethod("setForceShowIcon", new Class[]{boolean.class});
                    method.invoke(menuPopupHelper, new Object[]{true});
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        menu.getMenuInflater().inflate(R.menu.menu_os_item, menu.getMenu());
        if (AppClient.getInstance().authManager().isAuthorized(node.id())) {
            menu.getMenu().findItem(R.id.menu_auth).setVisible(false);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_auth:
                        Intent it = new Intent(OsActivity.this, InputAuthActivity.class);
                        it.putExtra("id", node.id());
                        startActivity(it);
                        break;
                    case R.id.menu_chat:
                        app.openChat(OsActivity.this, Contact.Type.user, node);
                        break;
                }
                // Returns false for every item, after any action has run.
                return false;
            }
        });
        menu.show();
    }

    /**
     * Called from the refresh button; does the same as the first load.
     */
    public final void refresh() {
        loadData();
    }

    public final void showRefreshProgress() {
        // Makes the reload item visible before spinning, since onCreateOptionsMenu hides it.
        refreshItem.setMenuItemVisible(true);
        refreshItem.showProgress(true);
    }

    public final void hideRefreshProgress() {
        // Stops the spinner only; the item stays visible.
        refreshItem.showProgress(false);
    }

}
