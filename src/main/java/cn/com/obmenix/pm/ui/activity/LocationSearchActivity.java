package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.syrorix.im.component.map.LocationSearchFragment;

import com.syrorix.pms.R;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.yuyh.library.view.text.ClearableEditText;

import java.util.Objects;

/**
 * Reuses the activity_location layout, which must contain fragment_container, to host a search
 * limited to "extra_city". The city may be null if the caller omitted it.
 */
public class LocationSearchActivity extends ToolbarActivity {

    public String city;

    public ClearableEditText searchEditText;

    public LocationSearchFragment searchFragment;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        city = intent.getStringExtra("extra_city");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        searchFragment = new LocationSearchFragment();
        Bundle b = new Bundle();
        b.putString("extra_city", city);
        searchFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, searchFragment)
                .commit();
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        toolbar.collapseActionView();
        toolbar.setNavigationIcon(R.drawable.v_arrow_back_grey);
        // view_toolbar_search must contain et_search, which the next line looks up.
        getLayoutInflater().inflate(R.layout.view_toolbar_search, toolbar);

        searchEditText = toolbar.findViewById(R.id.et_search);
        searchEditText.setHint(getString(R.string.location_interest_search_tips));
        searchEditText.setOnEditorActionListener((v, actionId, event) ->
                onSearchEditorAction(v, actionId, event));
        // Focus and keyboard are given to the search field right away, so the user can type
        // without tapping.
        searchEditText.requestFocus();
        KeyboardUtil.show(searchEditText);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search. Returning false for other actions
        // leaves them to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The text is sent as typed and may be empty. requireNonNull throws if getText returns
            // null.
            searchFragment.doSearch(Objects.requireNonNull(searchEditText.getText()).toString(), true);
            hideSoftInput();
            return true;
        }
        return false;
    }
}
