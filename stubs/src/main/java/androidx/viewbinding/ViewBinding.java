/* Stand-in for the unserved androidx.viewbinding library (package androidx.viewbinding): only the members this app calls. */
package androidx.viewbinding;

import android.view.View;

/** A class holding the views of one layout. */
public interface ViewBinding {

    /** The outermost view of the layout. */
    View getRoot();
}
