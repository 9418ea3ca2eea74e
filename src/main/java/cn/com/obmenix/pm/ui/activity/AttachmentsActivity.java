/*
 * Shows a paged, sortable list of messages whose first attachment file still exists on disk, and
 * lets the user open, select and act on those files. Pages are fetched on an io thread by
 * queryAttachments, which advances lastTimestamp and sets hasMore; loadMessages replaces or
 * appends the page depending on the load-more state, while reloadMessages first resets the cursor.
 * Selection lives in mode plus selectedMessages, keyed by the message id cast to int; the adapter
 * reads both when binding rows, and the options menu is rebuilt from them after every change. Menu
 * actions turn the selection into a list of first attachments for sharing, saving, moving,
 * deleting or showing info, and a move goes through FileSaveActivity with request code 123 and
 * reloads on success.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.APILevel;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AttachmentsActivity extends ToolbarActivity {
    /**
     * Starts idle. isSelectionMode tests for MODE_SELECT, which switches item taps from opening a
     * file to toggling its selection and makes every row show its checkbox.
     */
    public int mode = MODE_IDLE;
    private static final int MODE_IDLE = 0;
    private static final int MODE_SELECT = 2;
    /**
     * Keyed by (int) message.id so that a toggle, select-all and the row binding all find the same
     * entry. Putting the same message twice leaves the count unchanged.
     */
    public SparseArray<Message> selectedMessages = new SparseArray<>();
    /**
     * Raw comparator applied to each new page in queryAttachments and to the whole list in
     * sortItems. onCreateOptionsMenu tells which one is active by reference identity, so it has to
     * hold one of Order's instances for the sort title to be set.
     */
    public Comparator comparator = Order.byTimeDescending;
    public RecyclerView recyclerView;
    public PtrFrameLayout refreshLayout;
    public AttachmentAdapter adapter;
    /**
     * Paging cursor passed to queryAttachmentMessages. Null means start from the first page. After
     * each query it holds the opaqueTimestamp of the last message returned.
     */
    public String lastTimestamp = null;
    /**
     * True when the last query returned a full page of 20. It drives whether load-more stays
     * enabled.
     */
    public boolean hasMore = true;
    /**
     * Set by showFileInfo. dialogShowing goes true after show() and back to false in the dismiss
     * listener.
     */
    public AlertDialog dialog;
    public boolean dialogShowing;
    /**
     * Position that sortItems scrolls to after re-sorting. It is clamped there to the last index
     * when the list is shorter.
     */
    public int scrollPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sys_file_browser);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);

        // Vertical list with a thin divider (0.2dp, alert background colour) between rows only.
        // Header and footer get no decoration.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        final SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.background_alert));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        itemDecoration.showHeaderDecoration(false);
        itemDecoration.showFooterDecoration(false);

        recyclerView.addItemDecoration(itemDecoration);

        // Starts empty. The first loadMessages call fills it, and load-more pages are appended to
        // it.
        adapter = new AttachmentAdapter(this, new ArrayList());
        // The header/footer wrapper delivers the clicks. Its position is used directly as an index
        // into adapter.
        final RecyclerAdapterWithHF hfAdapter = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                if (!isSelectionMode()) {
                    final Message message = adapter.getItem(position);
                    // Opening uses the first attachment only. Files passing BitmapUtils.isImage open in
                    // the image browser along with every other such file in the list.
                    File file = new File(message.attachments.get(0).absoluteFile(message));
                    if (BitmapUtils.isImage(file.getAbsolutePath())) {
                        // Collects decoded file URI strings for every image message, in the
                        // current display order. selectedIndex is where the tapped message lands
                        // in that image-only list. Example: rows [image A, document B, image C]
                        // and a tap on C give [A, C] with selectedIndex 1.
                        final ArrayList arrayList = new ArrayList();
                        int selectedIndex = -1;
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            Message curr = adapter.getItem(i);
                            File file1 = new File(curr.attachments.get(0).absoluteFile(curr));
                            if (BitmapUtils.isImage(file1.getAbsolutePath())) {
                                // Matched by message id, not by object, to find the tapped entry
                                // among the images.
                                if (message.id == curr.id) {
                                    selectedIndex = arrayList.size();
                                }
                                arrayList.add(Uri.decode(Uri.fromFile(file1).toString()));
                            }
                        }
                        FileOperation.openImageBrowser(arrayList, selectedIndex, AttachmentsActivity.this);
                    } else {
                        FileOperation.openFile(file.getAbsolutePath(), AttachmentsActivity.this);
                    }
                } else {
                    final Message message = adapter.getItem(position);
                    // The toggle looks up the selection by the same int id key used to store it,
                    // so it also finds selections stored from an earlier Message instance.
                    if (selectedMessages.get((int) message.id) == null) {
                        selectedMessages.put((int) message.id, message);
                    } else {
                        selectedMessages.delete((int) message.id);
                    }
                    // Rebinds only this row's checkbox. The title shows the new count, and the
                    // menu is rebuilt because the select-all label and the action items depend on
                    // how many are selected.
                    adapter.notifyItemChanged(position);
                    updateTitle();
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemLongClick(vh, position);
                // Outside selection mode a long press enters it with the pressed item selected.
                // Inside it, any long press clears everything and leaves selection mode.
                if (!isSelectionMode()) {
                    startSelection(position);
                } else {
                    clearSelection();
                }
            }
        };
        recyclerView.setAdapter(hfAdapter);
        updateTitle();

        refreshLayout.setFooterView(new PmLoadMoreViewFooter());
        // Pulling up fetches the next page from the current lastTimestamp. loadMessages sees
        // isLoadingMore() as true and appends.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMessages();
            }
        });

        // First page: lastTimestamp is still null here.
        loadMessages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The select-all item appears only in selection mode. Its label reads "select all" while
        // fewer items are selected than are listed, otherwise the cancel text. Example: 3 of 5
        // selected shows select-all; 5 of 5 shows cancel.
        if (isSelectionMode()) {
            menu.add(0, R.id.activity_file_browser_menu_select_all, 0, selectedMessages.size() < adapter.getItemCount() ? R.string.dircpy_select_all : R.string.all_cancel)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        final SubMenu sortMenu = menu.addSubMenu(0, R.id.activity_file_browser_menu_sort, 0, R.string.dircpy_sort);
        MenuItem item = sortMenu.getItem();
        item.setIcon(R.drawable.ic_sort_grey600_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // The submenu title names the current order, found by comparing comparator against each
        // Order instance by reference.
        if (comparator == Order.byName) {
            item.setTitle(R.string.dircpy_order_name_ascending);
        } else if (comparator == Order.byTimeAscending) {
            item.setTitle(R.string.dircpy_order_time_ascending);
        } else if (comparator == Order.byTimeDescending) {
            item.setTitle(R.string.dircpy_order_time_descending);
        } else if (comparator == Order.bySizeAscending) {
            item.setTitle(R.string.dircpy_order_size_ascending);
        } else if (comparator == Order.bySizeDescending) {
            item.setTitle(R.string.dircpy_order_size_descending);
        }
        sortMenu.add(0, R.id.activity_file_browser_menu_order_name, 0, R.string.dircpy_order_name_ascending);
        sortMenu.add(0, R.id.activity_file_browser_menu_order_time_ascending, 0, R.string.dircpy_order_time_ascending);
        sortMenu.add(0, R.id.activity_file_browser_menu_order_time_descending, 0, R.string.dircpy_order_time_descending);
        sortMenu.add(0, R.id.activity_file_browser_menu_order_size_ascending, 0, R.string.dircpy_order_size_ascending);
        sortMenu.add(0, R.id.activity_file_browser_menu_order_size_descending, 0, R.string.dircpy_order_size_descending);

        // Share, save, move and delete appear whenever at least one message is selected. File info
        // is added only for exactly one.
        if (selectedMessages.size() > 0) {
            MenuItem shareItem = menu.add(0, R.id.activity_file_browser_menu_share, 0, R.string.dircpy_share);
            shareItem.setIcon(R.drawable.abc_ic_menu_share_mtrl_alpha).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            MenuItem copyItem = menu.add(0, R.id.activity_file_browser_menu_save_save, 0, R.string.action_save);
            copyItem.setIcon(R.drawable.abc_ic_menu_copy_mtrl_am_alpha).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            MenuItem cutItem = menu.add(0, R.id.activity_file_browser_menu_save_move, 0, R.string.dircpy_move);
            cutItem.setIcon(R.drawable.abc_ic_menu_cut_mtrl_alpha).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            MenuItem deleteItem = menu.add(0, R.id.activity_file_browser_menu_delete, 0, R.string.cmcm_clean_delete);
            deleteItem.setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            if (selectedMessages.size() == 1) {
                MenuItem infoItem = menu.add(0, R.id.activity_file_browser_menu_info, 0, R.string.dircpy_file_info);
                infoItem.setIcon(android.R.drawable.ic_menu_info_details).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Built before the switch for every item, including the sort items. It holds the first
        // attachment of each selected message, in the SparseArray's ascending key order.
        ArrayList<Message.Attachment> selectedFiles = new ArrayList<>();
        for (int i = 0; i < selectedMessages.size(); i++) {
            Message message = selectedMessages.valueAt(i);
            Message.Attachment attachment = message.attachments.get(0);
            selectedFiles.add(attachment);
        }

        switch (item.getItemId()) {
            case R.id.activity_file_browser_menu_select_all:
                toggleSelectAll();
                return true;
            case R.id.activity_file_browser_menu_share:
                shareFiles(selectedFiles);
                return true;
            case R.id.activity_file_browser_menu_save_save:
                saveFiles(selectedFiles, false);
                return true;
            case R.id.activity_file_browser_menu_save_move:
                saveFiles(selectedFiles, true);
                return true;
            case R.id.activity_file_browser_menu_delete:
                deleteFiles(selectedFiles);
                return true;
            case R.id.activity_file_browser_menu_info:
                showFileInfo(selectedFiles);
                return true;

            case R.id.activity_file_browser_menu_order_name:
                // Each sort choice stores the comparator, re-sorts a copy of the current items off
                // the main thread, then rebuilds the menu so the submenu title follows.
                comparator = Order.byName;
                sortItems(adapter.getItems());
                invalidateOptionsMenu();
                return true;
            case R.id.activity_file_browser_menu_order_time_ascending:
                comparator = Order.byTimeAscending;
                sortItems(adapter.getItems());
                invalidateOptionsMenu();
                return true;
            case R.id.activity_file_browser_menu_order_time_descending:
                comparator = Order.byTimeDescending;
                sortItems(adapter.getItems());
                invalidateOptionsMenu();
                return true;
            case R.id.activity_file_browser_menu_order_size_ascending:
                comparator = Order.bySizeAscending;
                sortItems(adapter.getItems());
                invalidateOptionsMenu();
                return true;
            case R.id.activity_file_browser_menu_order_size_descending:
                comparator = Order.bySizeDescending;
                sortItems(adapter.getItems());
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 is the request code saveFiles uses for a move. On success the list reloads from the
        // first page, so messages whose file is no longer at its path are dropped by
        // queryAttachments' existence check.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                reloadMessages();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode. Only a second press leaves the activity.
        if (isSelectionMode()) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isLce() {
        return true;
    }

    /**
     * Linear search by the first attachment's guid that scrolls to the first match. With no match
     * the position stays where it was. TextUtils.equals also treats two nulls as equal.
     */
    public final void scrollToGuid(String guid) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (TextUtils.equals(guid, adapter.getItem(i).attachments.get(0).guid)) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    // Loads the next page of messages and keeps only those whose attachment file still exists
    public final List<Message> queryAttachments() {
        // Page size. hasMore compares the raw result size against it.
        final int count = 20;

        final List<Message> messages = AppClient.getInstance().getMessageManager().queryAttachmentMessages(lastTimestamp, 20);
        if (!CheckUtils.isEmpty(messages)) {
            // The cursor advances from the raw query result, before the existence filter. Messages
            // whose files are gone therefore still move paging forward instead of being fetched
            // again.
            lastTimestamp = messages.get(messages.size() - 1).opaqueTimestamp;
        }
        // Example: 20 returned gives true; 13 returned gives false, ending load-more.
        hasMore = messages.size() == count;
        // Filtering can leave fewer than 20 messages, or none, even while hasMore is true.
        final List<Message> available = new ArrayList<>();
        for (Message message : messages) {
            final File file = new File(message.attachments.get(0).absoluteFile(message));
            if (file.exists()) {
                available.add(message);
            }
        }
        // Each page is sorted on its own. Appended pages go after earlier ones without the whole
        // list being re-sorted.
        Collections.sort(available, comparator);
        return available;
    }

    public final void reloadMessages() {
        // The cursor is reset inside the callable, on the io thread, just before the query, so the
        // first page is fetched again.
        Observable.fromCallable(new Callable<List<Message>>() {
            public List<Message> call() throws Exception {
                lastTimestamp = null;
                return queryAttachments();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<Message>>() {
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    public void onNext(List<Message> messages) {
                        super.onNext(messages);
                        // An empty result shows the empty state but leaves the adapter's previous
                        // items in place.
                        if (CheckUtils.isEmpty(messages)) {
                            showEmpty();
                        } else {
                            showContent();
                            adapter.swapItemsNotify(messages);
                        }
                    }
                });
    }

    public final void loadMessages() {
        // No cursor reset: the query continues from lastTimestamp, so the first call gets the
        // first page and later calls get the following ones.
        Observable.fromCallable(new Callable<List<Message>>() {
            public List<Message> call() throws Exception {
                return queryAttachments();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<Message>>() {
                    public void onStart() {
                        super.onStart();
                        // Whether the first page replaces the list or a further page is appended
                        // depends on refreshLayout.isLoadingMore(). Only the replacing path shows the loading
                        // state.
                        if (!refreshLayout.isLoadingMore()) {
                            showLoading();
                        }
                    }

                    public void onNext(List<Message> messages) {
                        super.onNext(messages);
                        // When isLoadingMore() is false the result replaces the list, scrolls to EXTRA_GOTO
                        // and sets load-more from hasMore. Otherwise the page is appended and
                        // hasMore is handed to loadMoreComplete().
                        if (CheckUtils.isEmpty(messages) && !refreshLayout.isLoadingMore()) {
                            showEmpty();
                        } else if (!refreshLayout.isLoadingMore()) {
                            showContent();
                            adapter.swapItemsNotify(messages);

                            final Bundle arguments = getIntent().getExtras();
                            if (arguments != null) {
                                final String gotoGuid = arguments.getString("EXTRA_GOTO");
                                if (gotoGuid != null) {
                                    scrollToGuid(gotoGuid);
                                }
                            }

                            // Load-more stays enabled only when the first page was full.
                            refreshLayout.setLoadMoreEnable(hasMore);
                        } else {
                            // Tells the footer the load has ended, and whether another page may
                            // follow, before appending.
                            refreshLayout.loadMoreComplete(hasMore);
                            adapter.addItemsNotify(messages);
                        }
                    }
                });
    }

    public final boolean isSelectionMode() {
        return mode == MODE_SELECT;
    }

    /**
     * A negative index enters selection mode with nothing selected. A full data-set refresh is
     * needed because every row's checkbox changes visibility.
     */
    public final void startSelection(int triggerIndex) {
        if (triggerIndex >= 0) {
            Message message = adapter.getItem(triggerIndex);
            selectedMessages.put((int) message.id, message);
        }
        mode = MODE_SELECT;
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
        updateTitle();
    }

    /**
     * Drops every selection and returns to idle. All rows rebind to hide their checkboxes, and the
     * title and menu go back to their non-selection form.
     */
    public final void clearSelection() {
        selectedMessages.clear();
        mode = MODE_IDLE;
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
        updateTitle();
    }

    public final void toggleSelectAll() {
        // Same test as the menu label. Example: 5 items with 2 selected selects all 5 by id; with
        // 5 selected, it clears them all while staying in selection mode.
        boolean selectAll = selectedMessages.size() < adapter.getItemCount();
        if (selectAll) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Message message = adapter.getItem(i);
                selectedMessages.put((int) message.id, message);
            }
        } else {
            selectedMessages.clear();
        }
        adapter.notifyDataSetChanged();
        updateTitle();
        invalidateOptionsMenu();
    }

    /**
     * In selection mode the title is a formatted string carrying the selected count, and the
     * indicator icon changes as well.
     */
    public final void updateTitle() {
        if (!isSelectionMode()) {
            setTitle(R.string.sys_file);
            setActionBarIndicator(R.drawable.back_arrow);
        } else {
            setTitle(getString(R.string.dircpy_select_title, selectedMessages.size()));
            setActionBarIndicator(R.drawable.ic_clear_white_24dp);
        }
    }

    /**
     * For one file, its size and last-modified time are read from disk when the dialog opens. For
     * several, the message is only the formatted count. With none, a toast is shown and no dialog
     * is created.
     */
    public final void showFileInfo(ArrayList<Message.Attachment> selectedFiles) {
        String msg = null;
        if (selectedFiles.size() == 1) {
            Message.Attachment attachment = selectedFiles.get(0);
            String pathname = attachment.absoluteFile();
            String size = FileOperation.formatSize(new File(pathname).length());
            String date = SimpleDateFormat
                    .getDateTimeInstance()
                    .format(new Date(new File(pathname).lastModified()));
            StringBuilder builder = new StringBuilder();
            builder.append("Name: ").append(attachment.name).append("\n\n");
            builder.append("Path: ").append(pathname).append("\n\n");
            builder.append("Size: ").append(size).append("\n");
            builder.append("Last Modified: ").append(date).append("\n");
            msg = builder.toString();
        } else if (selectedFiles.size() > 1) {
            msg = getString(R.string.dircpy_select_title, selectedFiles.size());
        } else {
            ToastUtil.showLong(this, "no file is selected");
        }
        if (msg == null) {
            return;
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dircpy_file_info)
                .setMessage(msg)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogShowing = false;
            }
        });
        // A touch outside closes the dialog, and that fires the dismiss listener, which resets
        // dialogShowing.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialogShowing = true;
    }

    public final void shareFiles(ArrayList<Message.Attachment> selectedFiles) {
        final int size = selectedFiles.size();
        if (size == 1) {
            String pathname = selectedFiles.get(0).absoluteFile();
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, TUriParse.getUriForFile(new File(pathname)));
            if (FileOperation.isSupportedFileType(pathname)) {
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
            }
            startActivity(intent);
        } else if (size > 1) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            HashSet<String> types = new HashSet<>();
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (Message.Attachment attachment : selectedFiles) {
                String pathname = attachment.absoluteFile();
                if (FileOperation.isSupportedFileType(pathname)) {
                    types.add("image/*");
                } else {
                    if ("txt".equalsIgnoreCase(attachment.format)) {
                        types.add("text/plain");
                    } else {
                        types.add("*/*");
                    }
                }
                uris.add(TUriParse.getUriForFile(new File(pathname)));
            }
            // A specific type is only used when every file shares it
            if (types.size() == 1) {
                intent.setType(types.iterator().next());
            } else {
                intent.setType("*/*");
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(intent);
        } else {
            ToastUtil.showLong(this, "no file is selected");
        }
    }

    /**
     * Sorts a snapshot of the current items on an io thread, so the list the adapter is showing is
     * never reordered in place. The result is then swapped in on the main thread.
     */
    public final void sortItems(final List<Message> items) {
        Observable.fromCallable(new Callable<List<Message>>() {
            public List<Message> call() throws Exception {
                // Both branches produce the same thing: a new ArrayList copied from a
                // CopyOnWriteArrayList snapshot of items, sorted with comparator.
                if (APILevel.require(24)) {
                    List<Message> copy = new CopyOnWriteArrayList<>(items);
                    List<Message> result = new ArrayList<>();
                    for (Message message : copy) {
                        result.add(message);
                    }
                    Collections.sort(result, comparator);
                    return result;
                } else {
                    CopyOnWriteArrayList<Message> range = new CopyOnWriteArrayList<>(items);
                    List<Message> result = new ArrayList<>();
                    result.addAll(range);
                    Collections.sort(result, comparator);
                    return result;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<Message>>() {
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    public void onNext(List<Message> messages) {
                        super.onNext(messages);
                        if (CheckUtils.isEmpty(messages)) {
                            showEmpty();
                        } else {
                            showContent();
                            adapter.swapItemsNotify(messages);
                            // Example: scrollPosition 30 with 12 items becomes 11. The empty case
                            // is handled earlier by showEmpty.
                            if (scrollPosition >= adapter.getItemCount()) {
                                scrollPosition = adapter.getItemCount() - 1;
                            }
                            recyclerView.scrollToPosition(scrollPosition);
                            // In selection mode the title and menu are refreshed, because the
                            // select-all label compares the selection count with the new item
                            // count.
                            if (isSelectionMode()) {
                                updateTitle();
                                invalidateOptionsMenu();
                            }
                        }
                    }
                });
    }

    /**
     * Deletes each attachment file from disk and ignores File.delete's result. The messages
     * themselves are not touched here; the reload drops them because their files no longer exist.
     */
    public final void deleteFiles(ArrayList<Message.Attachment> selectedFiles) {
        for (Message.Attachment attachment : selectedFiles) {
            new File(attachment.absoluteFile()).delete();
        }
        clearSelection();
        reloadMessages();
    }

    /**
     * Paths and display names go to FileSaveActivity as two parallel lists with the same index
     * order.
     */
    public final void saveFiles(ArrayList<Message.Attachment> selectedFiles, boolean moveWhenSave) {
        ArrayList<String> attachmentFiles = new ArrayList<>(selectedFiles.size());
        ArrayList<String> displayNames = new ArrayList<>(selectedFiles.size());
        for (Message.Attachment attachment : selectedFiles) {
            attachmentFiles.add(attachment.absoluteFile(null));
            displayNames.add(attachment.name);
        }
        final Intent pickIntent = new Intent(pmApp, FileSaveActivity.class);
        pickIntent.putExtra("multiple_files", true);
        pickIntent.putStringArrayListExtra("file_path", attachmentFiles);
        pickIntent.putStringArrayListExtra("file_name", displayNames);
        pickIntent.putExtra("show_type", 1);
        // Only a move waits for a result (request 123) so that onActivityResult can reload. A
        // plain save starts the activity without expecting one.
        if (moveWhenSave) {
            pickIntent.putExtra("move", true);
            startActivityForResult(pickIntent, 123);
        } else {
            startActivity(pickIntent);
        }
    }

    /**
     * Comparators over a message's time or its first attachment. Each is used both per page and
     * for the full re-sort.
     */
    public static class Order {

        public static final Comparator byTimeAscending = new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                // Returns only the sign of the time difference, so equal times compare as 0.
                long gap = o1.time() - o2.time();
                if (gap > 0) {
                    return 1;
                } else if (gap < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };

        public static final Comparator byTimeDescending = new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                long gap = o2.time() - o1.time();
                if (gap > 0) {
                    return 1;
                } else if (gap < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };

        public static final Comparator bySizeAscending = new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                Message.Attachment file1 = o1.attachments.get(0);
                Message.Attachment file2 = o2.attachments.get(0);
                // Orders by the difference of the first attachments' size fields, smallest first.
                return file1.size - file2.size;
            }
        };

        public static final Comparator bySizeDescending = new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                Message.Attachment file1 = o1.attachments.get(0);
                Message.Attachment file2 = o2.attachments.get(0);
                return file2.size - file1.size;
            }
        };

        public static final Comparator byName = new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                Message.Attachment file1 = o1.attachments.get(0);
                Message.Attachment file2 = o2.attachments.get(0);
                // String.compareTo is case-sensitive and compares UTF-16 code units. Example:
                // "Zeta" sorts before "alpha" because 'Z' is lower than 'a'.
                return file1.name.compareTo(file2.name);
            }
        };
    }

    /**
     * Inner class, so each bind reads the activity's current mode and selectedMessages directly.
     */
    public class AttachmentAdapter extends BaseViewAdapter<Message> {

        public AttachmentAdapter(Context context, List<Message> list) {
            super(context, list);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.lstitem_attachment));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            // Each row describes only the message's first attachment.
            Message message = getItem(position);
            CheckBox checkBox = (CheckBox) holder.view(R.id.check_box);
            if (isSelectionMode()) {
                checkBox.setVisibility(View.VISIBLE);
                // Checked when the message's int id key is in selectedMessages, the same key the
                // click and select-all paths use.
                checkBox.setChecked(selectedMessages.get((int) message.id) != null);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            TextView fileName = holder.textView(R.id.file_name);
            Message.Attachment attachment = message.attachments.get(0);
            fileName.setText(attachment.name);
            File file = new File(attachment.absoluteFile(message));
            ImageView thumb = holder.imageView(R.id.file_thumb);
            if (BitmapUtils.isImage(file.getAbsolutePath())) {
                GlideUtil.loadImage("file://" + file.getAbsolutePath(), thumb, R.drawable.sys_file_icon_pic);
            } else {
                GlideUtil.loadResource(FileOperation.getFileIconResId(attachment.format), thumb);
            }
            // The size is read from the file on disk at bind time, followed by the message time
            // formatted as yyyy/MM/dd HH:mm.
            String detail = FileOperation.formatSize(file.length()) + "    " + DateUtils.formatDate(message.time(), "yyyy/MM/dd HH:mm");
            TextView fileMeta = holder.textView(R.id.file_meta);
            fileMeta.setText(detail);
            String contactLabel;
            // User messages show the contact's display name. Any other type shows the conversation
            // name, a bullet and the sender's display name.
            if (message.type == Contact.Type.user) {
                contactLabel = ContactNameHelper.getUserDisplayName(message.contactId());
            } else {
                contactLabel = ContactNameHelper.getMessageContactName(message) + " \u2022 " + ContactNameHelper.getUserDisplayName(message.from);
            }
            holder.textView(R.id.message_contact).setText(contactLabel);
        }
    }
}
