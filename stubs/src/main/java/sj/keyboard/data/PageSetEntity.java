/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.UUID;

/** A set of pages shown under one tool bar icon. */
public class PageSetEntity<T extends PageEntity> {
    protected final String uuid = UUID.randomUUID().toString();
    protected boolean mIsShowIndicator = true;
    protected String mIconUri;
    protected ArrayList<T> mPageEntityList = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public int getPageCount() {
        return mPageEntityList.size();
    }

    public boolean isShowIndicator() {
        return mIsShowIndicator;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public ArrayList<T> getPageEntityList() {
        return mPageEntityList;
    }
}
