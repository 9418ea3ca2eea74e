/* Stand-in for WebRTC (package org.webrtc): the served io.github.webrtc-sdk build cannot load its native engine under
 * Robolectric. Only the members this app calls. No media flows: objects keep their settings, and anything that needs the
 * engine reports failure through the caller's observer where there is one. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();
}
