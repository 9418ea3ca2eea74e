package cn.com.obmenix.pm.ui.nineavatar;

/**
 * A nine-grid avatar that has been drawn and saved: the file URI of the picture, and a tag the
 * caller sets (the discuss id it belongs to).
 */
public class NineAvatar {

    public final String pathUri;
    public String tag;

    public NineAvatar(String pathUri) {
        this.pathUri = pathUri;
    }

    public String getPathUri() {
        return pathUri;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
