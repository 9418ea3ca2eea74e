/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.data;

/** One emoticon: its icon URI, its text content, an event type and an icon key. */
public class EmoticonEntity {
    private long eventType;
    private String iconUri;
    private String content;
    private String mIconKey;

    public EmoticonEntity(long eventType, String iconUri, String content) {
        this.eventType = eventType;
        this.iconUri = iconUri;
        this.content = content;
    }

    public EmoticonEntity(String iconUri, String content) {
        this.iconUri = iconUri;
        this.content = content;
    }

    public long getEventType() {
        return eventType;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getContent() {
        return content;
    }

    public String getmIconKey() {
        return mIconKey;
    }

    public void setmIconKey(String iconKey) {
        this.mIconKey = iconKey;
    }
}
