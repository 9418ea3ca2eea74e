/*
 * Lets the user tick people from a list of uids passed in the intent. Each row shows the person's
 * display name, avatar and a checkbox. Toggling a row adds its uid to the shared selects list or
 * removes it, and only that row is rebound. Pressing back always finishes with RESULT_OK and
 * returns the current selects list under "extra_selects". The checkbox state is read from selects
 * at every bind, so that list alone holds the selection.
 */
package cn.com.obmenix.pm.leave.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class LeaveSelectPersonActivity extends ToolbarActivity {
  @BindView(R.id.recyclerView) public RecyclerView mRecyclerView;

  public List<String> datas;
  public List<String> selects;
  public String title;

  public SelectPersonAdapter adapter;

  @Override public void injectDependencies(Intent intent) {
    super.injectDependencies(intent);

    // Missing extras become empty lists, so the later contains, add and remove calls never see
    // null.
    datas = intent.getStringArrayListExtra("extra_datas");
    if (datas == null) {
      datas = new ArrayList<>();
    }

    selects = intent.getStringArrayListExtra("extra_selects");
    if (selects == null) {
      selects = new ArrayList<>();
    }

    title = intent.getStringExtra("extra_title");
  }

  /**
   * Back never cancels. It always returns RESULT_OK with the current selection, even if nothing
   * was changed, and finishes without calling the superclass handler.
   */
  @Override public void onBackPressed() {

    Intent intent = new Intent();
    // The cast holds because selects is either the ArrayList read from the intent or a new
    // ArrayList.
    intent.putStringArrayListExtra("extra_selects", (ArrayList<String>) selects);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override public void onCreate(
      Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_leave_select_person);
    setTitle(title);

    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
    ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);

    SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
    itemDecoration.setColorDrawable(
        ResourcesUtil.getColor(R.color.clr_ec_e9));

    itemDecoration.setDivideMode(0);
    itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
    itemDecoration.showHeaderDecoration(false);
    itemDecoration.showFooterDecoration(false);

    // Change animations are turned off, so notifyItemChanged after a toggle rebinds the row
    // without a cross-fade.
    if (mRecyclerView.getItemAnimator() != null
        && mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    adapter = new SelectPersonAdapter(this, datas);
    RecyclerAdapterWithHF headerFooterAdapter = new RecyclerAdapterWithHF(adapter) {
      @Override public void onItemClick(RecyclerView.ViewHolder viewHolder, int i) {
        super.onItemClick(viewHolder, i);
        // A click toggles membership. A uid already in selects is removed; otherwise it is added.
        // The clicked row is then rebound so its checkbox shows the new state.
        String person = adapter.getItem(i);

        if (selects.contains(person)) {
          selects.remove(person);
          adapter.notifyItemChanged(i);
        } else {
          selects.add(person);
          adapter.notifyItemChanged(i);
        }
      }
    };
    mRecyclerView.addItemDecoration(itemDecoration);
    mRecyclerView.setAdapter(headerFooterAdapter);
  }

  public class SelectPersonAdapter extends BaseViewAdapter<String> {

    public SelectPersonAdapter(Context context, List<String> dataSource) {
      super(context, dataSource);
    }

    @Override public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new CacheViewHolder(createView(parent, R.layout.item_leave_person));
    }

    @Override public void onBindViewHolder(CacheViewHolder item, final int position) {
      final String uid = getItem(position);
      TextView tvName = item.textView(R.id.tvName);
      ImageView avatar = item.imageView(R.id.avatar);
      CheckBox checkBox = (AppCompatCheckBox) item.view(R.id.item_employee_checkbox_check);

      // The row shows a display name looked up from the uid, not the raw uid.
      tvName.setText(ContactNameHelper.getUserDisplayName(uid));

      // The avatar URL is built from the uid, and the default head image is shown until it loads.
      Glide.with(LeaveSelectPersonActivity.this)
          .load(ApiUrlBuilder.buildApiUrl(1, getItem(position)))
          .apply(
              new RequestOptions()
                  .placeholder(R.drawable.ic_default_head)
          )
          .into(avatar);

      // The checkbox is set from selects on every bind, so a recycled row always matches the
      // current selection.
      checkBox.setChecked(selects.contains(uid));
    }
  }
}
