/*
 * Lists the logged-in user's devices and lets the user delete one after confirming. onCreate sets
 * up a vertical RecyclerView around a header/footer wrapper of the shared adapter field, then
 * calls loadDevices, which fetches the list by the user's phone and swaps it in or switches to the
 * empty or error state. Each row's delete button opens a confirm dialog; its positive button calls
 * deleteDevice2, which removes the row locally on success. Both requests run on CommonExecutor's
 * scheduler, deliver results on the main thread and are bound to the activity lifecycle.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.DeviceInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 设备管理
 */

public class DeviceManagementActivity extends ToolbarActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_devicemanagement);
        RecyclerView mXRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);



        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts empty and is filled only when loadDevices delivers a non-empty list.
        adapter = new DeviceAdapter(this, new ArrayList<>());

        // The wrapper's long-click override only defers to the default behaviour.
        mXRecyclerView.setAdapter(new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position) {
                super.onItemLongClick(viewHolder, position);
            }
        });


        loadDevices();

        setTitle(R.string.device_management);
    }

    /**
     * Requests the device list for the phone from LTLoginManager and replaces the adapter's items
     * with the result.
     */
    public final void loadDevices() {


        PmApp.getInstance().getRetrofit()
                .create(PmApi.class)
                .getDeviceList(LTLoginManager.getInstance().getPhone())
                .compose(Transformers.sTransformer())
                .compose(bindToLifecycle())
                .subscribeOn(CommonExecutor.executorScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<List<DeviceInfo>>() {

                    @Override
                    public void onNext(List<DeviceInfo> devices) {
                        super.onNext(devices);

                        // An empty result shows the empty state and leaves the adapter's items as
                        // they were; otherwise the content view is shown and the list is replaced
                        // and redrawn.
                        if (CheckUtils.isEmpty(devices)) {

                            showEmpty();
                        } else {

                            showContent();
                            adapter.swapItemsNotify(devices);
                        }


                    }


                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Any failure switches the screen to its error state with the load-failed
                        // message.
                        showError(R.string.load_failed);
                    }
                });

    }


    /**
     * Declares the activity as using the loading/content/empty/error flow that showContent,
     * showEmpty and showError drive.
     */
    @Override
    public boolean isLce() {
        return true;
    }

    /**
     * Binds each DeviceInfo to an item_device row with name, model and type, plus a delete button.
     */
    public class DeviceAdapter extends BaseViewAdapter<DeviceInfo> {


        public DeviceAdapter(Context context, List<DeviceInfo> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {


            final DeviceInfo info = getItem(position);

            TextView name = holder.textView(R.id.device_name);
            TextView number = holder.textView(R.id.device_number);
            TextView type = holder.textView(R.id.device_type);

            name.setText(info.getDeviceName());
            // The "number" view shows the device model.
            number.setText(info.getDeviceModel());
            type.setText(info.getDeviceType());

            holder.view(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final DeviceInfo captured at bind time is what the dialog and deletion
                    // act on.
                    showDeleteDialog(info);

                }
            });
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new CacheViewHolder(createView(parent, R.layout.item_device));
        }
    }

    public DeviceAdapter adapter;


    /**
     * Asks for confirmation before deleting; the cancel button dismisses the dialog with no
     * request.
     */
    public final void showDeleteDialog(final DeviceInfo info) {

        new MaterialDialog.Builder(this)
                .title(R.string.confirm_delete_device)
                .content(R.string.delete_can_not_be_undone)
                .positiveText(R.string.confirm)
                .positiveColor(ResourcesUtil.getColor(R.color.color_del))
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        deleteDevice2(info);
                    }
                })
                .show();

    }

    /**
     * Sends the user's phone and the device id to the server, then updates the list only after the
     * server reports success.
     */
    public final void deleteDevice2(final DeviceInfo info) {
        PmApp.getInstance().getRetrofit()
                .create(PmApi.class)
                .deleteDevice(LTLoginManager.getInstance().getPhone(), info.getId())
                .compose(Transformers.sTransformer())
                .compose(bindToLifecycle())
                .subscribeOn(CommonExecutor.executorScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {


                    @Override
                    public void onNext(NoBodyEntity entity) {
                        super.onNext(entity);

                        toastMessage(R.string.delete_successful);


                        // Removes the same DeviceInfo that was bound to the row, and checks the
                        // remaining count so that deleting the last device shows the empty state.
                        adapter.removeNotify(info);
                        if (adapter.getItemCount() == 0) {
                            showEmpty();
                        }

                    }


                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failed delete keeps the loaded list and only toasts the failure message.
                        toastMessage(R.string.load_failed);
                    }
                });
    }


}
