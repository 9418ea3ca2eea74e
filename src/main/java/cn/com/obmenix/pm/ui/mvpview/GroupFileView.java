/*
 * Extends the FileEntity list view with paging and edit outcomes: the three-argument setData says
 * whether the list is a further page and whether more remain, and delete and rename callbacks
 * return the file.
 */
package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.protocol.bean.FileEntity;
import java.util.List;

/**
 * View of the GroupFile screen, driven by its presenter.
 */
public interface GroupFileView extends BaseLceView<List<FileEntity>> {
    void notifyDataChanged();
    void onFileDeleteSuccess(FileEntity fileEntity);
    void onLoadMoreComplete();
    void onRenameSuccess(FileEntity fileEntity);
    void setData(List<FileEntity> data);
    void setData(List<FileEntity> data, boolean isLoadMore, boolean hasLoadMore);
    void showEmpty();
}
