/*
 * Shows group files with name, time, a type icon chosen from the file name's extension, a cloud
 * marker, a two-colour size-and-uploader line and a download count. The LayoutInflater is built
 * once from the constructor's context and reused for every holder.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.protocol.bean.FileEntity;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pm.util.FileOperation;

import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.io.FileUtils;

import java.util.List;

/**
 * 群文件列表适配器
 */
public class GroupFileAdapter extends BaseViewAdapter<FileEntity> {
    /**
     * Created in the constructor, so it follows the context passed there.
     */
    public LayoutInflater inflater;


    public GroupFileAdapter(Context context, List<FileEntity> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
        FileEntity f = getItem(position);
        holder.textView(R.id.groupFileName_tv).setText(f.getFileName());
        holder.textView(R.id.groupFileTime_tv).setText(f.getUiTime());
        TextView groupFileSizeAndUser_tv = holder.textView(R.id.groupFileSizeAndUser_tv);
        ImageView groupFileIcon_iv = holder.imageView(R.id.groupFileIcon_iv);
        // The extension is taken from the file name, and FileOperation maps it to the drawable.
        groupFileIcon_iv.setImageResource(FileOperation.getFileIconResId(FileUtils.getExtension(f.getFileName())));
        ImageView cloudDrive_iv = holder.imageView(R.id.cloudDrive_iv);
        // Only status -3 shows the cloud icon; every other status hides it, which also clears it
        // on a recycled row.
        if (f.getStatus() == -3) {
            cloudDrive_iv.setVisibility(View.VISIBLE);
        } else {
            cloudDrive_iv.setVisibility(View.GONE);
        }
        // The string resource is filled with size and uploader name first. ColorPhrase then
        // colours the parts enclosed by the {} separator with the inner colour and the rest with
        // the outer colour.
        groupFileSizeAndUser_tv.setText(
                ColorPhrase.from(ResourcesUtil.getString(R.string.str_group_file_info, f.getSizeFormat(), f.getUploadName()))
                        .withSeparator("{}")
                        .innerColor(ResourcesUtil.getColor(R.color.color_federal_blue))
                        .outerColor(ResourcesUtil.getColor(R.color.c06a1f7))
                        .format());
        holder.textView(R.id.groupFileDownloadCount_tv).setText(ResourcesUtil.getString(R.string.groupfile_downloadcount, f.getDownloadTimes()));
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new CacheViewHolder(inflater.inflate(R.layout.item_group_file, parent, false));
    }
}
