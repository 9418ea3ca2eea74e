/*
 * Displays a list of red packet records under a summary header. createHeaderView inflates the
 * header and caches its views in fields. onRecordsLoaded fills them with the logged-in user's
 * name, the record sum and the avatar, and RPInRecordAdapter binds each RPItem to a row. The
 * header fields stay null until createHeaderView has run, so it must run before any other override
 * that touches them.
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
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.DateTimeUtils;

import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.etc.TypefaceUtil;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.List;

public class RPInRecordFragment extends RPBaseRecordFragment {
    public TextView nameTv;

    public TextView amountTv;

    public ImageView photoView;

    public TextView numberTv;

    public TextView bestTv;

    public TextView tipTv;

    public TextView emptyView;

    @Override
    public View createHeaderView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // With a null root the header is inflated without a parent, so layout attributes on its
        // root element are not applied.
        View view = layoutInflater.inflate(R.layout.layout_rp_in_record_header, null);

        nameTv = (TextView) view.findViewById(R.id.user_name_tv);
        amountTv = (TextView) view.findViewById(R.id.rp_in_amount_tv);
        photoView = (ImageView) view.findViewById(R.id.user_photo_view);
        numberTv = (TextView) view.findViewById(R.id.number_tv);
        bestTv = (TextView) view.findViewById(R.id.best_tv);
        tipTv = (TextView) view.findViewById(R.id.tip_tv);
        emptyView = (TextView) view.findViewById(R.id.empty_tv);

        return view;
    }

    @Override
    public void onRecordsLoaded(RedPacketRecord record) {
        nameTv.setText(PmApp.getInstance().getLoginUserName());

        RedPacketRecord.RPSum sum = record.getSum();
        // When the record has no sum, the amount and counts keep whatever text they had, while the
        // name and avatar are still updated.
        if (sum != null) {
            TypefaceUtil.setTypeface("Futura-Medium.otf", amountTv);
            amountTv.setText(NumberUtils.formatMoney(sum.getAmount()));
            numberTv.setText(String.valueOf(sum.getNumber()));
            bestTv.setText(String.valueOf(sum.getBest()));
        }

        GlideUtil.loadAvatar(record.getUid(), photoView);
    }

    @Override
    public void showEmpty() {
        // Instead of a separate empty state, this shows the inherited content state and then
        // reveals the header's own empty label.
        showContent();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getRecordType() {
        // Fixed type value this fragment reports; RPOutRecordFragment reports 2.
        return 1;
    }

    @Override
    public BaseViewAdapter<RedPacketRecord.RPItem> createAdapter() {
        // The adapter is created with null as its initial data list.
        return new RPInRecordAdapter(getContext(), null);
    }

    @Override
    public View getYearSelectorView() {
        // The tip label doubles as the year selector, and onYearSelected rewrites its text with
        // the chosen year through the hint_rp_record format.
        return tipTv;
    }

    @Override
    public void onYearSelected(String year) {
        tipTv.setText(getString(R.string.hint_rp_record, year));
    }

    public class RPInRecordAdapter extends BaseViewAdapter<RedPacketRecord.RPItem> {

        public RPInRecordAdapter(Context context, List<RedPacketRecord.RPItem> datas) {
            super(context, datas);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = createView(parent, R.layout.layout_red_packet_record_in_item);
            return new CacheViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder cacheViewHolder, int position) {
            TextView nameTv = cacheViewHolder.textView(R.id.name_tv);
            View randomFlagView = cacheViewHolder.view(R.id.random_flag_view);
            TextView timeTv = cacheViewHolder.textView(R.id.time_tv);
            TextView amountTv = cacheViewHolder.textView(R.id.amount_tv);

            RedPacketRecord.RPItem item = getItem(position);
            nameTv.setText(item.getOwner());
            amountTv.setText(NumberUtils.formatMoney(item.getAmount()) + getString(R.string.rmb_symbol));
            // The flag shows only for RANDOM items. It uses GONE rather than INVISIBLE, so in
            // other rows it takes no layout space.
            randomFlagView.setVisibility(item.getRtype() == RedPacketInfo.RPType.RANDOM ? View.VISIBLE : View.GONE);

            // The item time is parsed with the pattern yyyy-MM-dd HH:mm:ss and then reformatted by
            // DateUtils for display.
            String time = DateUtils.formatDateTime(DateTimeUtils.parseDate(item.getTime(), "yyyy-MM-dd HH:mm:ss"));
            timeTv.setText(time);
        }
    }

}
