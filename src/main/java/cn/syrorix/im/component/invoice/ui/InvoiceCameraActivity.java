/*
 * Lets the user choose one invoice picture and its invoice type, then upload it for recognition.
 * takePhoto opens a picture picker with request code 1. onActivityResult stores the chosen path in
 * filePath and previews it, and InvoiceTypeAdapter keeps the chosen type in selectedType. The
 * submit menu item reads both: it uploads through InvoiceManager with the entity class that
 * matches the type, opens that type's detail screen with the result and closes this one. A path
 * passed in through start skips picking: the preview and the take button are hidden.
 */
package cn.syrorix.im.component.invoice.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.syrorix.im.component.invoice.InvoiceManager;
import cn.syrorix.im.component.invoice.entity.InvoiceAirPlaneInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceInvoiceInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceOcrEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceQuotaInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceTaxiInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceTrainInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceType;
import cn.syrorix.im.component.invoice.entity.InvoiceVatInfo;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class InvoiceCameraActivity extends ToolbarActivity {
    /**
     * Owns the current type selection, which the submit handler reads through the adapter's static
     * helpers.
     */
    public InvoiceTypeAdapter typeAdapter;
    /**
     * Path of the file to upload. It is set from the "extra_file" extra in onCreate or by a picker
     * result, and it must be non-empty before submitting.
     */
    public String filePath;

    @BindView(R.id.view_invoice_pic_layout)
    public View mPhotoLayout;
    @BindView(R.id.view_invoice_photo)
    public ImageView mPhotoView;
    @BindView(R.id.view_invoice_take_bt)
    public View takeBt;

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    public static void start(String title) {
        // No preset file, so the user has to pick a picture before submitting.
        start(title, null);
    }

    /**
     * onCreate reads both extras back under these same keys; a non-empty path hides the picking
     * controls.
     */
    public static void start(String title, String filePath) {
        new ActivityBuilder(InvoiceCameraActivity.class)
                .set("extra_title", title)
                .set("extra_file", filePath)
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves filePath and the preview as they were.
        if (resultCode != RESULT_OK) return;
        // 1 is the request code takePhoto passes to startActivityForResult, so only picker results
        // reach this branch.
        if (requestCode == 1) {
            mPhotoLayout.setVisibility(View.VISIBLE);
            // The picker is asked for at most one picture, so only the first returned path is
            // used.
            filePath = data.getStringArrayListExtra("extra_selects").get(0);
            // The plain path gets a file scheme prefix before loading into the preview.
            GlideUtil.loadImage("file://" + filePath, mPhotoView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492938);
        String title = getIntent().getStringExtra("extra_title");
        filePath = getIntent().getStringExtra("extra_file");
        setTitle(title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.view_invoice_recycler);
        // List order is display order, and position 0 (VAT) becomes the default selection when its
        // row is first bound.
        List<InvoiceType> types = new ArrayList<>();
        types.add(InvoiceType.VAT);
        types.add(InvoiceType.TAXI);
        types.add(InvoiceType.TRAIN);
        types.add(InvoiceType.PLAIN);
        types.add(InvoiceType.QUOTA);
        types.add(InvoiceType.INVOICE);
        // A preset file needs no picking, so the preview area and take button are hidden.
        if (!StringUtils.isEmpty(filePath)) {
            mPhotoLayout.setVisibility(View.GONE);
            takeBt.setVisibility(View.GONE);
        }
        typeAdapter = new InvoiceTypeAdapter(this, types);
        RecyclerAdapterWithHF adapter = new RecyclerAdapterWithHF(typeAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                // Records the tapped type, then rebinds every row so the check mark moves to the
                // tapped row only.
                InvoiceTypeAdapter.setSelectedType(typeAdapter, typeAdapter.getItem(position));
                notifyDataSetChanged();
            }
        };
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        SimpleItemDecoration simpleDecoration = new SimpleItemDecoration();
        // Light grey dividers between rows, inset vertically by a dimension resource and left out
        // above the header and below the footer.
        simpleDecoration.setColorDrawable(Color.parseColor("#E1E1E1"));
        simpleDecoration.setDivideMode(0);
        simpleDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        simpleDecoration.showHeaderDecoration(false);
        simpleDecoration.showFooterDecoration(false);
        simpleDecoration.setDivideVerticalPadding(ResourcesUtil.getDimensionPixelSize(R.dimen.dp_21));
        recyclerView.addItemDecoration(simpleDecoration);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only action added here; onOptionsItemSelected handles the submit logic.
        MenuItem item = menu.add("提交");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a file, submitting only shows a prompt and consumes the event, so nothing is
        // uploaded.
        if (StringUtils.isEmpty(filePath)) {
            toastMessage("请选择要上传的发票");
            return true;
        }
        // The six branches differ only in the entity class given to uploadInvoice and in the
        // detail activity started. If selectedType is still null, which happens before row 0 has
        // been bound, none of them runs and nothing is uploaded.
        if (InvoiceTypeAdapter.getSelectedType(typeAdapter) == InvoiceType.VAT) {
            // bindUntilEvent(DESTROY) ends the subscription when this activity is destroyed, so
            // later callbacks do not reach a destroyed screen.
            InvoiceManager.getInstance()
                    .uploadInvoice(filePath, InvoiceTypeAdapter.getSelectedType(typeAdapter), InvoiceVatInfo.class)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new RxHttpSubscriber<InvoiceOcrEntity<InvoiceVatInfo>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The wait dialog opens when the subscription starts and is hidden in
                            // onCompleted.
                            showWaitDialog("正在上传...");
                        }

                        @Override
                        public void onNext(InvoiceOcrEntity<InvoiceVatInfo> result) {
                            super.onNext(result);
                            // The local path is attached only when the file is an image, so the
                            // detail screen gets a picture it can show.
                            if (BitmapUtils.isImageFile(filePath)) {
                                result.setLocPicPath(filePath);
                            }
                            // Opens the VAT detail screen with the recognition result, then
                            // finishes this screen so Back skips the upload step.
                            InvoiceVatInfoActivity.start(result, 0);
                            InvoiceCameraActivity.this.finish();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            hideWaitDialog();
                        }
                    });
        } else if (InvoiceTypeAdapter.getSelectedType(typeAdapter) == InvoiceType.TRAIN) {
            // Same flow as the VAT branch, parsed as InvoiceTrainInfo and shown by
            // InvoiceTrainInfoActivity.
            InvoiceManager.getInstance()
                    .uploadInvoice(filePath, InvoiceTypeAdapter.getSelectedType(typeAdapter), InvoiceTrainInfo.class)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new RxHttpSubscriber<InvoiceOcrEntity<InvoiceTrainInfo>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showWaitDialog("正在上传...");
                        }

                        @Override
                        public void onNext(InvoiceOcrEntity<InvoiceTrainInfo> result) {
                            super.onNext(result);
                            // Same image-only rule for the local path as in the VAT branch.
                            if (BitmapUtils.isImageFile(filePath)) {
                                result.setLocPicPath(filePath);
                            }
                            InvoiceTrainInfoActivity.start(result, 0);
                            InvoiceCameraActivity.this.finish();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            hideWaitDialog();
                        }
                    });
        } else if (InvoiceTypeAdapter.getSelectedType(typeAdapter) == InvoiceType.PLAIN) {
            // PLAIN is parsed as InvoiceAirPlaneInfo and shown by InvoiceAirPlaneInfoActivity,
            // with the same dialog and finish handling.
            InvoiceManager.getInstance()
                    .uploadInvoice(filePath, InvoiceTypeAdapter.getSelectedType(typeAdapter), InvoiceAirPlaneInfo.class)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new RxHttpSubscriber<InvoiceOcrEntity<InvoiceAirPlaneInfo>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showWaitDialog("正在上传...");
                        }

                        @Override
                        public void onNext(InvoiceOcrEntity<InvoiceAirPlaneInfo> result) {
                            super.onNext(result);
                            if (BitmapUtils.isImageFile(filePath)) {
                                result.setLocPicPath(filePath);
                            }
                            InvoiceAirPlaneInfoActivity.start(result, 0);
                            InvoiceCameraActivity.this.finish();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            hideWaitDialog();
                        }
                    });
        } else if (InvoiceTypeAdapter.getSelectedType(typeAdapter) == InvoiceType.QUOTA) {
            // QUOTA follows the same steps with InvoiceQuotaInfo and InvoiceQuotaInfoActivity.
            InvoiceManager.getInstance()
                    .uploadInvoice(filePath, InvoiceTypeAdapter.getSelectedType(typeAdapter), InvoiceQuotaInfo.class)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new RxHttpSubscriber<InvoiceOcrEntity<InvoiceQuotaInfo>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showWaitDialog("正在上传...");
                        }

                        @Override
                        public void onNext(InvoiceOcrEntity<InvoiceQuotaInfo> result) {
                            super.onNext(result);
                            if (BitmapUtils.isImageFile(filePath)) {
                                result.setLocPicPath(filePath);
                            }
                            InvoiceQuotaInfoActivity.start(result, 0);
                            InvoiceCameraActivity.this.finish();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            hideWaitDialog();
                        }
                    });
        } else if (InvoiceTypeAdapter.getSelectedType(typeAdapter) == InvoiceType.INVOICE) {
            // INVOICE follows the same steps with InvoiceInvoiceInfo and
            // InvoiceInvoiceInfoActivity.
            InvoiceManager.getInstance()
                    .uploadInvoice(filePath, InvoiceTypeAdapter.getSelectedType(typeAdapter), InvoiceInvoiceInfo.class)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new RxHttpSubscriber<InvoiceOcrEntity<InvoiceInvoiceInfo>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showWaitDialog("正在上传...");
                        }

                        @Override
                        public void onNext(InvoiceOcrEntity<InvoiceInvoiceInfo> result) {
                            super.onNext(result);
                            if (BitmapUtils.isImageFile(filePath)) {
                                result.setLocPicPath(filePath);
                            }
                            InvoiceInvoiceInfoActivity.start(result, 0);
                            InvoiceCameraActivity.this.finish();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            hideWaitDialog();
                        }
                    });
        } else if (InvoiceTypeAdapter.getSelectedType(typeAdapter) == InvoiceType.TAXI) {
            // TAXI follows the same steps with InvoiceTaxiInfo and InvoiceTaxiInfoActivity.
            InvoiceManager.getInstance()
                    .uploadInvoice(filePath, InvoiceTypeAdapter.getSelectedType(typeAdapter), InvoiceTaxiInfo.class)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new RxHttpSubscriber<InvoiceOcrEntity<InvoiceTaxiInfo>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showWaitDialog("正在上传...");
                        }

                        @Override
                        public void onNext(InvoiceOcrEntity<InvoiceTaxiInfo> result) {
                            super.onNext(result);
                            if (BitmapUtils.isImageFile(filePath)) {
                                result.setLocPicPath(filePath);
                            }
                            InvoiceTaxiInfoActivity.start(result, 0);
                            InvoiceCameraActivity.this.finish();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            hideWaitDialog();
                        }
                    });
        }
        // Reached after any upload has been started; the upload result arrives later through the
        // subscriber.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The view binding class attaches this method to the take button with a debounced listener.
     */
    @OnClick
    public void takePhoto() {
        // The extras ask for pictures only, at most one selection, no original-size option and a
        // camera entry, with a confirm label from resources.
        Intent it = new Intent(this, GLPicturePickerActivity.class);
        it.putExtra("extra_only_show_picture", true);
        it.putExtra("extra_max_selected_pics", 1);
        it.putExtra("extra_show_original", false);
        it.putExtra("extra_show_camera", true);
        it.putExtra("extra_action_text", ResourcesUtil.getString(R.string.confirm));
        // Request code 1 must match the check in onActivityResult, or the chosen path is never
        // stored.
        startActivityForResult(it, 1);
    }

    /**
     * Adapter for the type rows. It keeps the selection itself, and the activity reads and writes
     * it through the static helpers.
     */
    public static class InvoiceTypeAdapter extends BaseViewAdapter<InvoiceType> {
        /**
         * Null until row 0 is first bound or a row is tapped.
         */
        public InvoiceType selectedType;

        public InvoiceTypeAdapter(Context context, List<InvoiceType> datas) {
            super(context, datas);
        }

        public static InvoiceType getSelectedType(InvoiceTypeAdapter adapter) {
            return adapter.selectedType;
        }

        /**
         * Returns the type it was given, so a call can be used inline.
         */
        public static InvoiceType setSelectedType(InvoiceTypeAdapter adapter, InvoiceType type) {
            adapter.selectedType = type;
            return type;
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, 2131493236));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            ImageView icon = holder.imageView(R.id.view_invoice_type_image);
            TextView text = holder.textView(R.id.view_invoice_type_text);
            ImageView selectedIcon = holder.imageView(R.id.view_invoice_type_ck);
            InvoiceType type = getItem(position);
            icon.setImageResource(type.getRes());
            text.setText(type.getText());
            // With nothing selected, binding position 0 selects its type. For example, on first
            // layout the VAT row at position 0 is bound, selectedType becomes VAT and its check
            // mark shows.
            if (selectedType == null && position == 0) {
                selectedType = type;
                selectedIcon.setVisibility(View.VISIBLE);
            } else if (selectedType == type) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                // Hiding it here also clears a check mark left on a recycled row view.
                selectedIcon.setVisibility(View.GONE);
            }
        }
    }
}
