/*
 * A notification whose content is also set as big text, so a long message shows in full when
 * expanded.
 */
package com.common.notify;

import androidx.core.app.NotificationCompat;

/**
 * A plain text notification; long text expands.
 */
public class NormalBuilder extends BaseBuilder {

    public NormalBuilder(String channelId) {
        super(channelId);
    }

    @Override
    protected void style(NotificationCompat.Builder builder) {
        // Without content no style is set, and the notification keeps the default single line.
        if (content != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        }
    }
}
