/*
 * Lets the user enter a discussion-group name, either to hand it back to the caller when creating
 * a group (type 0) or to rename an existing group on the server (type 1). While the user types, a
 * background search lists existing groups whose names contain the text, with the match
 * highlighted, and tapping one opens its chat. readIntentExtras fills originalName, discussType
 * and discussId after initUi has built the views. submit checks the text before choosing
 * returnNameResult or renameDiscuss. The activity is registered as a discuss-manager listener
 * between onCreate and onDestroy, and it closes itself if the group being edited is deleted.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.util.CommonExecutor;
import com.syrorix.pms.R;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DiscussNameActivity extends ToolbarActivity implements NewDiscussManager.NewDiscussListener {
    public EditText nameEdit;
    public ListView existListView;
    /**
     * Name passed in under "disname"; text equal to it is treated as unchanged and starts no
     * search.
     */
    public String originalName;

    /**
     * 讨论组类型
     * 0: 创建讨论组，指定一个名字; 1:修改讨论组名称
     */
    public int discussType;

    /**
     * Id of the group being renamed, kept as a string; it is sent with changeName2 and compared
     * against deleted groups. When "extra_dis_id" is absent it stays null.
     */
    public String discussId;

    /**
     * The search still running, if any; it is unsubscribed before a new one starts so only results
     * for the latest keyword reach the list.
     */
    public Subscription searchSubscription;

    /**
     * Backs the match list; searchDiscuss fills it and it is emptied on every text change.
     */
    public ExistAdapter existAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_name);
        AppClient.getInstance().getNewDiscussManager().addListener(this);
        initUi();
        // Must run after initUi because it sets text on nameEdit, which fires the text watcher;
        // originalName is assigned first, so the watcher hides the list instead of searching for
        // the initial name.
        readIntentExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Done is the only item added here; any selection in onOptionsItemSelected goes to submit.
        MenuItem done = menu.add(R.string.done);
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        submit();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppClient.getInstance().getNewDiscussManager().removeListener(this);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hide(nameEdit);
        super.onBackPressed();
    }

    @Override
    public void onSpeakChanged(DiscussEntity discuss) {
    }

    @Override
    public void onDiscussNameChange(DiscussEntity discuss, String oldName, String newName) {

    }

    @Override
    public void onDiscussDelete(DiscussEntity discuss) {
        // The numeric id is turned into a string to match discussId; TextUtils.equals gives false
        // when discussId is null, so creation mode never closes here.
        if (TextUtils.equals(String.valueOf(discuss.getDiscussId()), discussId)) {
            finish();
        }
    }

    @Override
    public void onDiscussSync(SyncDiscussEntity syncDiscuss) {

    }

    @Override
    public void onDiscussListSync(List<DiscussEntity> discusslist) {

    }

    public final void initUi() {
        setTitle(R.string.modify_name);

        nameEdit = (EditText) findViewById(R.id.name);
        nameEdit.setHint(R.string.set_name);

        existListView = (ListView) findViewById(R.id.exist_recycler_view);

        // A non-clickable-looking label row placed above the matches; it takes list position 0.
        TextView header = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, null);
        header.setText(R.string.exist_discuss);
        header.setTextAppearance(this, android.R.style.TextAppearance_Small);
        existListView.addHeaderView(header);

        existListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions include the header, so the item comes from the parent's wrapped
                // adapter; the header row has no data and yields null, which the next check
                // ignores.
                Item item = (Item)parent.getItemAtPosition(position);

                if (item == null) {
                    return;
                }

                hideSoftInput();

                Intent intent = new Intent(DiscussNameActivity.this, ChatsActivity.class);
                intent.putExtra("id", item.discussId);
                intent.putExtra("type", Contact.Type.discuss.toString());
                startActivity(intent);
            }
        });

        existAdapter = new ExistAdapter(this);
        existListView.setAdapter(existAdapter);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();

                // Clears old matches at once so they are not shown while a new search runs or
                // after the list is hidden.
                existAdapter.clear();

                // Empty text or the unchanged original name hides the list without querying.
                if (TextUtils.isEmpty(keyword) || TextUtils.equals(originalName, keyword)) {
                    existListView.setVisibility(View.GONE);
                } else {
                    searchDiscuss(keyword);
                }
            }
        });

        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME action buttons deliver no key event
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Returning true consumes Enter key events; other actions fall through to
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Maps the keyword to display items on CommonExecutor, delivers them on the main thread, and
     * stops with the activity's DESTROY event.
     */
    public final void searchDiscuss(String keyword) {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }

        searchSubscription = Observable.just(keyword)
                .map(new Func1<String, List<Item>>() {
                    @Override
                    public List<Item> call(String keyword) {
                        List<DiscussEntity> entityList = AppClient.getInstance().getNewDiscussManager()
                                .queryDiscussByName(keyword);

                        List<Item> list = new ArrayList<>();

                        if (!CheckUtils.isEmpty(entityList)) {
                            for (DiscussEntity discuss : entityList) {
                                Item item = new Item();
                                item.discussId = String.valueOf(discuss.getDiscussId());

                                // Position of the first occurrence of the keyword in the group
                                // name; the braces are placed around that occurrence.
                                int start = discuss.getDiscussName().indexOf(keyword);

                                // the matched part is wrapped in {} so that it gets highlighted
                                StringBuilder displayName = new StringBuilder(discuss.getDiscussName());
                                // The closing brace goes in first so that start stays valid; e.g.
                                // name "Project team", keyword "team": start 8, "}" at 12 gives
                                // "Project team}", then "{" at 8 gives "Project {team}", and 5
                                // members give "Project {team} (5)".
                                displayName.insert(keyword.length() + start, "}");
                                displayName.insert(start, "{");
                                displayName.append(" (");
                                displayName.append(discuss.getMembercount());
                                displayName.append(")");

                                // ColorPhrase splits on "{}" so the braced keyword gets the inner
                                // color and the rest, member count included, the outer grey.
                                item.displayName = ColorPhrase.from(displayName.toString()).withSeparator("{}").innerColor(0xFFE6454A).outerColor(0xFF666666).format();

                                list.add(item);
                            }
                        }

                        return list;
                    }
                }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<Item>>() {
                    @Override
                    public void onNext(List<Item> list) {
                        super.onNext(list);

                        // The list is shown only when there is at least one match.
                        existListView.setVisibility(CheckUtils.isEmpty(list) ? View.GONE : View.VISIBLE);

                        // Emptied again before adding, so only this search's items remain.
                        existAdapter.clear();

                        for (Item item : list) {
                            existAdapter.add(item);
                        }

                        existAdapter.notifyDataSetChanged();
                    }
                });
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();

        // Also used as the initial text; the cursor is moved to its end when it is non-empty.
        originalName = intent.getStringExtra("disname");

        nameEdit.setText(originalName);

        if (!TextUtils.isEmpty(originalName)) {
            nameEdit.setSelection(originalName.length());
        }

        // A missing type defaults to 0, the create-and-return mode.
        discussType = intent.getIntExtra("extra_type", 0);
        discussId = intent.getStringExtra("extra_dis_id");
    }

    /**
     * Creation mode: the trimmed name goes back to the caller under "disname" with RESULT_OK;
     * nothing is sent to the server.
     */
    public final void returnNameResult() {
        Intent intent = new Intent();
        intent.putExtra("disname", nameEdit.getText().toString().trim());

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rename mode: sends the trimmed name for discussId through changeName2. A wait dialog shows
     * from onStart until onCompleted, and the request is dropped on DESTROY.
     */
    public final void renameDiscuss() {
        final String name = nameEdit.getText().toString().trim();

        AppClient.getInstance().getNewDiscussManager().changeName2(discussId, name)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>(){
                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);

                        // The result is set only when the success dialog is dismissed, so the
                        // caller receives the new name after the user closes it.
                        new MaterialDialog.Builder(DiscussNameActivity.this)
                                .title(R.string.dialog_ok_button)
                                .content(R.string.rename_success_description)
                                .positiveText(R.string.dialog_confirm)
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Intent intent = new Intent();
                                        intent.putExtra("disname", nameEdit.getText().toString().trim());

                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.waiting_do_some_operations);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }
                });
    }

    public final void submit() {
        String name = nameEdit.getText().toString();

        // Rejects empty and whitespace-only input with a toast, leaving the screen open.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            ToastUtil.showLongResource(this, R.string.prompt_discuss_name_empty_excep);
            return;
        }

        // The trimmed name needs at least two characters; e.g. " a " trims to "a" (length 1) and
        // is rejected.
        if (name.trim().length() < 2) {
            ToastUtil.showLongResource(this, R.string.prompt_discuss_name_short_excep);
            return;
        }

        // The keyboard is hidden before either path finishes the activity or opens a dialog.
        KeyboardUtil.hide(nameEdit);

        // 0: 创建讨论组，指定一个名字; 1:修改讨论组名称
        if (discussType == 0) {
            returnNameResult();
        } else if (discussType == 1) {
            renameDiscuss();
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout.
     */
    public class ExistAdapter extends ArrayAdapter<Item> {
        public ExistAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DiscussNameActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            // The cast holds because the root of simple_list_item_1 is a TextView.
            TextView nameText = (TextView) convertView;

            Item item = getItem(position);

            nameText.setText(item.displayName);

            return convertView;
        }
    }

    /**
     * One search match: the group id to open in ChatsActivity and the highlighted label. The
     * private constructor limits creation to this activity.
     */
    public static class Item {
        public String discussId;
        public CharSequence displayName;

        private Item() {}
    }
}
