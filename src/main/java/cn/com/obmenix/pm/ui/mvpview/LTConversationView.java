package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseLceView;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import java.util.List;

/**
 * View of the LTConversation screen, driven by its presenter.
 */
public interface LTConversationView extends BaseLceView<List<Conversation>> {
    void setData(List<Conversation> data);
    void confirmDelete(Conversation conversation);
    void reloadPresence();
    void reloadConversations();
    void showOnline();
    void showOffline();
    void showEmptyConversations();
}
