/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.data;

import java.util.ArrayList;

import sj.keyboard.interfaces.PageViewInstantiateListener;

/** A page set made from one list of emoticons, split into pages of line × row cells. */
public class EmoticonPageSetEntity<T> extends PageSetEntity<EmoticonPageEntity> {
    final int mLine;
    final int mRow;
    final EmoticonPageEntity.DelBtnStatus mDelBtnStatus;
    final ArrayList<T> mEmoticonList;

    public EmoticonPageSetEntity(Builder<T> builder) {
        mLine = builder.line;
        mRow = builder.row;
        mDelBtnStatus = builder.delBtnStatus;
        mEmoticonList = builder.emoticonList;
        mIsShowIndicator = builder.showIndicator;
        mIconUri = builder.iconUri;
        int perPage = mLine * mRow - (mDelBtnStatus.isShow() ? 1 : 0);
        if (perPage <= 0) perPage = Math.max(1, mLine * mRow);
        int size = mEmoticonList == null ? 0 : mEmoticonList.size();
        int pages = Math.max(1, (size + perPage - 1) / perPage);
        for (int i = 0; i < pages; i++) {
            EmoticonPageEntity<T> page = new EmoticonPageEntity<>();
            page.setLine(mLine);
            page.setRow(mRow);
            page.setDelBtnStatus(mDelBtnStatus);
            int from = Math.min(size, i * perPage);
            int to = Math.min(size, from + perPage);
            page.setEmoticonList(mEmoticonList == null ? new ArrayList<T>() : new ArrayList<>(mEmoticonList.subList(from, to)));
            page.setIPageViewInstantiateItem(builder.pageViewInstantiateListener);
            mPageEntityList.add(page);
        }
    }

    public int getLine() {
        return mLine;
    }

    public int getRow() {
        return mRow;
    }

    public EmoticonPageEntity.DelBtnStatus getDelBtnStatus() {
        return mDelBtnStatus;
    }

    public ArrayList<T> getEmoticonList() {
        return mEmoticonList;
    }

    public static class Builder<T> {
        int line;
        int row;
        EmoticonPageEntity.DelBtnStatus delBtnStatus = EmoticonPageEntity.DelBtnStatus.GONE;
        ArrayList<T> emoticonList;
        boolean showIndicator = true;
        String iconUri;
        PageViewInstantiateListener pageViewInstantiateListener;

        public Builder<T> setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder<T> setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder<T> setShowDelBtn(EmoticonPageEntity.DelBtnStatus status) {
            this.delBtnStatus = status;
            return this;
        }

        public Builder<T> setEmoticonList(ArrayList<T> list) {
            this.emoticonList = list;
            return this;
        }

        public Builder<T> setShowIndicator(boolean show) {
            this.showIndicator = show;
            return this;
        }

        public Builder<T> setIconUri(String uri) {
            this.iconUri = uri;
            return this;
        }

        public Builder<T> setIPageViewInstantiateItem(PageViewInstantiateListener listener) {
            this.pageViewInstantiateListener = listener;
            return this;
        }

        public EmoticonPageSetEntity<T> build() {
            return new EmoticonPageSetEntity<>(this);
        }
    }
}
