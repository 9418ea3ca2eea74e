/* Stand-in for the unserved library material-dialogs (package com.afollestad.materialdialogs): only the members this app calls. */
package com.afollestad.materialdialogs;

/** The three buttons of a {@link MaterialDialog}. */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
