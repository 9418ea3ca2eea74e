/* Stand-in for the unserved library material-dialogs (package com.afollestad.materialdialogs): only the members this app calls. */
package com.afollestad.materialdialogs;

import android.view.Gravity;

/** Horizontal placement of a dialog's title or items. */
public enum GravityEnum {
    START(Gravity.START), CENTER(Gravity.CENTER_HORIZONTAL), END(Gravity.END);

    final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }
}
