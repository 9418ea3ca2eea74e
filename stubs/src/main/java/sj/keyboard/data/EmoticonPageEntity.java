/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.data;

import java.util.List;

/** One page of emoticons laid out in line rows of row columns, with an optional delete button. */
public class EmoticonPageEntity<T> extends PageEntity<EmoticonPageEntity> {

    /** Where the delete button goes: none, right after the last emoticon, or in the last cell. */
    public enum DelBtnStatus {
        GONE, FOLLOW, LAST;

        public boolean isShow() {
            return this != GONE;
        }
    }

    private List<T> mEmoticonList;
    private int mLine;
    private int mRow;
    private DelBtnStatus mDelBtnStatus = DelBtnStatus.GONE;

    public List<T> getEmoticonList() {
        return mEmoticonList;
    }

    public void setEmoticonList(List<T> emoticonList) {
        this.mEmoticonList = emoticonList;
    }

    public int getLine() {
        return mLine;
    }

    public void setLine(int line) {
        this.mLine = line;
    }

    public int getRow() {
        return mRow;
    }

    public void setRow(int row) {
        this.mRow = row;
    }

    public DelBtnStatus getDelBtnStatus() {
        return mDelBtnStatus;
    }

    public void setDelBtnStatus(DelBtnStatus status) {
        this.mDelBtnStatus = status;
    }
}
