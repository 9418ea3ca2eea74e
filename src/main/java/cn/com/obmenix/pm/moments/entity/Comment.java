/*
 * Holds one comment on a moment and builds its display text: the author's name, then optionally a
 * reply marker and the target's name, then the decoded body. getDecodeContent rebuilds that text
 * on each call. The spanned field, written and read by callers through setSpanned and getSpanned,
 * caches one result so it need not be rebuilt. Two comments are equal when their comment id and
 * moment id match, whatever the other fields hold.
 */
package cn.com.obmenix.pm.moments.entity;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import androidx.annotation.Keep;

import cn.com.obmenix.moments.util.Utils;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.util.DateTimeUtils;

import com.syrorix.emoij.EmojiParser;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.StringUtils;

@Keep
public class Comment {
    @SuppressWarnings("unused")
    private long commentId;
    @SuppressWarnings("unused")
    private long momentId;


    private String targetName;
    private String targetId;
    private String content;
    private String authorId;
    private String authorName;
    private long commentAt;

    /**
     * Cached display text; null until a caller stores one, and the setters for content and names
     * do not clear it.
     */
    private Spannable spanned;

    @SuppressWarnings("unused")
    public Comment() {
    }

    public Comment(long commentId, long momentId, String targetId, String authorId,
                   String authorName, String targetName, String content, long commentAt) {
        this.commentId = commentId;
        this.momentId = momentId;
        this.targetId = targetId;
        this.authorId = authorId;
        this.authorName = authorName;
        this.targetName = targetName;
        this.content = content;
        this.commentAt = commentAt;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public long getCommentAt() {
        return commentAt;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public Spannable getDecodeContent(){
        String decodeStr;
        // Comments older than this date are decoded the old way
        if (commentAt < DateTimeUtils.parseDate("2017-05-26", "yyyy-MM-dd")) {
            // Older content goes through Utils.decodeContent with its timestamp; newer content
            // only has its emoji codes parsed.
            decodeStr = Utils.decodeContent(content, commentAt, true);
        } else {
            decodeStr = EmojiParser.parse(content);
        }

        // Names in braces are highlighted, the rest is drawn in black
        StringBuffer sbText = new StringBuffer();
        // Author "A" with no target gives "{A}: "; with target "B" it gives "{A}", the reply
        // string, then "{B}: ".
        sbText.append("{");
        sbText.append(authorName);
        sbText.append("}");
        if(StringUtils.isEmpty(targetName)){
            sbText.append(": ");
        }else{
            sbText.append(ResourcesUtil.getString(R.string.moments_reply));
            sbText.append("{");
            sbText.append(targetName);
            sbText.append("}");
            sbText.append(": ");
        }

        // ColorPhrase colours the braced parts blue and the rest black; the cast relies on
        // format() returning a SpannableStringBuilder so that the body can be appended to it.
        SpannableStringBuilder spannable = (SpannableStringBuilder) ColorPhrase.from(sbText.toString()).innerColor(ResourcesUtil.getColor(R.color.bt_blue)).outerColor(Color.BLACK).format();
        // A null decode result adds nothing, leaving only the name prefix.
        spannable.append(decodeStr == null ? "" : decodeStr);
        return spannable;
    }

    public long getMomentId() {
        return momentId;
    }

    public Spannable getSpanned() {
        return spanned;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCommentAt(long commentAt) {
        this.commentAt = commentAt;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMomentId(long momentId) {
        this.momentId = momentId;
    }

    public void setSpanned(Spannable spanned) {
        this.spanned = spanned;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /**
     * Identity is commentId plus momentId only; text, author and timestamp are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment = (Comment) o;

        if (commentId != comment.commentId) return false;
        return momentId == comment.momentId;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XORing its two halves, then combines the two with 31, so
        // comments that are equal by id also get equal hashes.
        int result = (int) (commentId ^ (commentId >>> 32));
        result = 31 * result + (int) (momentId ^ (momentId >>> 32));
        return result;
    }
}
