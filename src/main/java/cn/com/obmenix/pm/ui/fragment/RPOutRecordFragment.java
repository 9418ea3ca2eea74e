/*
 * Displays a list of red packet records under a summary header; each row shows type, amount,
 * got/number progress and creation time. createHeaderView inflates the header and caches its
 * views. onRecordsLoaded fills them from the logged-in name, the record's sum and the avatar, and
 * RPOutRecordAdapter binds each RPItem. Those fields are set only in createHeaderView, so it has
 * to run before the other overrides use them.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketRecord;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.DateTimeUtils;

import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.TypefaceUtil;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.List;

public class RPOutRecordFragment extends RPBaseRecordFragment {
    public TextView nameTv;

    public TextView amountTv;

    public ImageView photoView;

    public TextView summaryTv;

    public TextView tipTv;

    @Override
    public View createHeaderView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated without a parent, so layout attributes on the header's root element are not
        // applied.
        View view = layoutInflater.inflate(R.layout.layout_rp_out_record_header, null);

        nameTv = (TextView) view.findViewById(R.id.user_name_tv);
        amountTv = (TextView) view.findViewById(R.id.rp_out_amount_tv);
        photoView = (ImageView) view.findViewById(R.id.user_photo_view);
        summaryTv = (TextView) view.findViewById(R.id.summary_tv);
        tipTv = (TextView) view.findViewById(R.id.tip_tv);

        return view;
    }

    @Override
    public void onRecordsLoaded(RedPacketRecord record) {
        nameTv.setText(PmApp.getInstance().getLoginUserName());

        RedPacketRecord.RPSum sum = record.getSum();
        // Without a sum, the amount and summary keep their previous text, while the name and
        // avatar are still set.
        if (sum != null) {
            TypefaceUtil.setTypeface("Futura-Medium.otf", amountTv);
            amountTv.setText(NumberUtils.formatMoney(sum.getAmount()));
            // The packet count first fills the hint_rp_out_summary format. The result then goes
            // through ColorPhrase with {} as the separator, secondary_text as the outer color and
            // color_ff7878 as the inner color.
            summaryTv.setText(ColorPhrase.from(ResourcesUtil.getString(R.string.hint_rp_out_summary, sum.getNumber()))
                    .withSeparator("{}")
                    .outerColor(ResourcesUtil.getColor(R.color.secondary_text))
                    .innerColor(ResourcesUtil.getColor(R.color.color_ff7878))
                    .format());
        }

        GlideUtil.loadAvatar(record.getUid(), photoView);
    }

    @Override
    public int getRecordType() {
        // Fixed type value for this fragment; RPInRecordFragment reports 1.
        return 2;
    }

    @Override
    public BaseViewAdapter<RedPacketRecord.RPItem> createAdapter() {
        // The adapter is created with null as its initial data list.
        return new RPOutRecordAdapter(getContext(), null);
    }

    @Override
    public View getYearSelectorView() {
        // The tip label doubles as the year selector, and onYearSelected rewrites it with the
        // chosen year.
        return tipTv;
    }

    @Override
    public void onYearSelected(String year) {
        tipTv.setText(getString(R.string.hint_rp_record, year));
    }

    @Override
    public void showEmpty() {
        // This header has no empty label, so the empty case only shows the content state.
        showContent();
    }

    public class RPOutRecordAdapter extends BaseViewAdapter<RedPacketRecord.RPItem> {

        public RPOutRecordAdapter(Context context, List<RedPacketRecord.RPItem> datas) {
            super(context, datas);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = createView(parent, R.layout.layout_red_packet_record_out_item);
            return new CacheViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder cacheViewHolder, int position) {
            TextView typeTv = cacheViewHolder.textView(R.id.type_tv);
            TextView timeTv = cacheViewHolder.textView(R.id.time_tv);
            TextView amountTv = cacheViewHolder.textView(R.id.amount_tv);
            TextView progressTv = cacheViewHolder.textView(R.id.progress_tv);

            RedPacketRecord.RPItem item = getItem(position);
            nameTv.setText(item.getOwner());
            amountTv.setText(NumberUtils.formatMoney(item.getAmount()) + getString(R.string.rmb_symbol));
            // NORMAL items read hint_combine; every other type reads hint_random.
            if (item.getRtype() == RedPacketInfo.RPType.NORMAL) {
                typeTv.setText(R.string.hint_combine);
            } else {
                typeTv.setText(R.string.hint_random);
            }
            // A packet whose got count equals its number uses the hint_rp_progress_2 format.
            // Otherwise progress is plain got/number: for example, 3 got of 5 gives 3/5.
            if (item.getNumber() == item.getGot()) {
                progressTv.setText(getString(R.string.hint_rp_progress_2, item.getGot(), item.getNumber()));
            } else {
                progressTv.setText(String.format("%d/%d", item.getGot(), item.getNumber()));
            }

            // Rows use the item's creation time, parsed with yyyy-MM-dd HH:mm:ss before DateUtils
            // reformats it for display.
            String time = DateUtils.formatDateTime(DateTimeUtils.parseDate(item.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
            timeTv.setText(time);
        }
    }

}
