/* Stand-in for the unserved library ImageViewer by liyi (package com.liyi.viewer): only the members this app calls. */
package com.liyi.viewer;

/**
 * Per-image data of the viewer. In the library it carries the on-screen bounds the enter and exit
 * animations start from; this app turns those animations off, so it carries nothing.
 */
public class ViewData {
}
