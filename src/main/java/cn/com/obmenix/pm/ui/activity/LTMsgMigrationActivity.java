/*
 * Collects the account and password, opens the scanner, and accepts only scanned text that parses
 * as an HTTP URL whose path ends in "/msg". connect then runs on a background executor: it derives
 * the sibling "users" address, sends the credentials as query parameters and turns the JSON array
 * under "realUid" into a list. Back on the main thread, a non-empty list is passed on with the
 * credentials and the scanned URL, and this screen closes. An empty list or a 401 shows the
 * unauthorized text, and any other failure shows the generic one.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.LTLoginManager;

import com.common.util.CommonExecutor;
import com.trello.rxlifecycle.android.ActivityEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The new phone's start of moving chat history over from the old phone (opened from the login
 * screen). The user types the account and password used on the old phone and scans the QR code
 * the old phone shows (LTMsgMigrationServerActivity, served by LTMessageMigrationService). The old
 * phone is asked which users it can hand over; then LTMsgMigrationClientActivity fetches and saves
 * their messages with "uid", "pwd", "realUid" and "url".
 */
public class LTMsgMigrationActivity extends ToolbarActivity {

    /**
     * Request code that onActivityResult matches to recognise the scanner's answer.
     */
    public static final int REQUEST_SCAN = 1;

    public EditText accountInput;
    public EditText passwordInput;
    public TextView stateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lt_msg_migration);
        setTitle(R.string.ui_migration_title);

        accountInput = (EditText) findViewById(R.id.migration_account);
        passwordInput = (EditText) findViewById(R.id.migration_password);
        stateView = (TextView) findViewById(R.id.migration_state);
        // Only the account is prefilled, from the login manager's phone when it has one; the
        // password is always typed.
        String phone = LTLoginManager.getInstance().getPhone();
        if (phone != null) {
            accountInput.setText(phone);
        }

        findViewById(R.id.migration_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked before scanning, so connect always gets values: the
                // account is trimmed, but the password is not, so a password of only spaces
                // passes.
                if (TextUtils.isEmpty(accountInput.getText().toString().trim())
                        || TextUtils.isEmpty(passwordInput.getText().toString())) {
                    stateView.setText(R.string.ui_migration_input_missing);
                    return;
                }
                Intent intent = new Intent(LTMsgMigrationActivity.this, ScanActivity.class);
                // The scanner hands back the raw text under "text".
                intent.putExtra("extra_only_result", true);
                startActivityForResult(intent, REQUEST_SCAN);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, an answer to another request, or a result without data leaves the
        // screen unchanged.
        if (requestCode != REQUEST_SCAN || resultCode != RESULT_OK || data == null) {
            return;
        }
        String url = data.getStringExtra("text");
        // HttpUrl.parse yields null for text that is not an http or https URL, such as an ordinary
        // QR code, which then gets the bad-code message.
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null || !parsed.encodedPath().endsWith("/msg")) {
            stateView.setText(R.string.ui_migration_bad_code);
            return;
        }
        connect(url);
    }

    /** Asks the old phone for its users; 401 means account or password don't match there. */
    public final void connect(final String url) {
        final String uid = accountInput.getText().toString().trim();
        final String pwd = passwordInput.getText().toString();
        stateView.setText(R.string.ui_migration_connecting);
        Observable.fromCallable(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                String usersUrl = url.substring(0, url.length() - "msg".length()) + "users";
                // A fresh client is built for each attempt, allowing 30 seconds to connect and 30
                // seconds for each read.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                // addQueryParameter encodes uid and pwd, so spaces or symbols in the password
                // reach the old phone intact.
                Request request = new Request.Builder()
                        .url(HttpUrl.parse(usersUrl).newBuilder()
                                .addQueryParameter("uid", uid)
                                .addQueryParameter("pwd", pwd)
                                .build())
                        .get()
                        .build();
                Response response = client.newCall(request).execute();
                try {
                    // A 401 becomes a SecurityException so that onError can tell wrong credentials
                    // apart from network or server failures.
                    if (response.code() == 401) {
                        throw new SecurityException("unauthorized");
                    }
                    // Any other non-2xx status, or a missing body, becomes an IOException and is
                    // shown as a generic failure.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A body that is not a JSON object throws and counts as a failure; a missing
                    // or non-array "realUid" gives an empty list instead.
                    JSONArray array = new JSONObject(response.body().string()).optJSONArray("realUid");
                    ArrayList<String> realUids = new ArrayList<>();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        realUids.add(array.getString(i));
                    }
                    return realUids;
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // thrown 401 and the JSON errors.
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<ArrayList<String>>() {
                    @Override
                    public void onNext(ArrayList<String> realUids) {
                        super.onNext(realUids);
                        // An empty list means the old phone has no users to hand over for these
                        // credentials, so it is shown like a 401.
                        if (realUids.isEmpty()) {
                            stateView.setText(R.string.ui_migration_unauthorized);
                            return;
                        }
                        // The original "/msg" URL is passed, not the derived "users" one; the next
                        // screen fetches from it.
                        Intent intent = new Intent(LTMsgMigrationActivity.this, LTMsgMigrationClientActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("pwd", pwd);
                        intent.putStringArrayListExtra("realUid", realUids);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        // Finishing this screen keeps Back from returning to a form that has
                        // already connected.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only the SecurityException thrown for a 401 maps to the unauthorized
                        // text; timeouts, HTTP errors and JSON errors all show the failed text.
                        stateView.setText(e instanceof SecurityException
                                ? R.string.ui_migration_unauthorized : R.string.ui_migration_failed);
                    }
                });
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }
}
