/*
 * Draws a user's avatar into an ImageView; set on the room helper.
 */
package com.syrorix.im.component.conference;

import android.widget.ImageView;

public interface MultiTalkUserPhotoLoader {

    void displayUserPhoto(ImageView view, String userId);

}
