package cn.com.obmenix.pm.content.chat;

import android.view.View;

import cn.com.obmenix.pm.content.Message;

import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.waynell.videolist.visibility.items.ListItem;

/**
 * Base for chat rows. Subclasses fill a row from the message at its adapter position and show or
 * hide the selection control.
 */
public abstract class ChatViewBaseHandler extends CacheViewHolder implements ListItem {
    public ChatViewBaseHandler(View view) {
        super(view);
    }

    public abstract void bindMessage(int position, Message message);
    /** Rows without a selection control keep this default, which shows nothing. */
    public void setSelectionVisible(boolean visible) {
    }
}
