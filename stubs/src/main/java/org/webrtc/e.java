/* Stand-in for WebRTC (package org.webrtc): the served io.github.webrtc-sdk build cannot load its native engine under
 * Robolectric. Only the members this app calls. No media flows: objects keep their settings, and anything that needs the
 * engine reports failure through the caller's observer where there is one. */
package org.webrtc;

/** The renamed EglBase factory the app calls as e.b() (EglBase.create()). */
public final class e {

    private e() {
    }

    public static EglBase b() {
        final EglBase.Context context = new EglBase.Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void releaseSurface() {
            }

            @Override
            public void release() {
            }
        };
    }
}
