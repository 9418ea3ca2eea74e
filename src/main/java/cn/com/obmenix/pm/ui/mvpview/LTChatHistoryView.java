package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.content.Message;
import java.util.List;

/**
 * View of the LTChatHistory screen, driven by its presenter.
 */
public interface LTChatHistoryView extends BaseLceView<List<Message>> {
    void setData(List<Message> data);
    /** The first request found nothing, local or on the server. */
    void showEmptyView();
    /** No older page: pulling to refresh stops. */
    void disableRefresh();
}
