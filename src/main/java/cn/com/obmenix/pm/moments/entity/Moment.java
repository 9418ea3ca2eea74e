/*
 * Holds one moment with its author, time, picture file names, liker ids, comments and raw content.
 * It derives display values from these lazily: the decoded content, a comma-separated string of
 * liker names, and full picture download URLs. Each derived value is cached in a field on first
 * use. Only likeString has a reset, so callers that change likes must call resetLikeString to
 * rebuild it; setContent and setPictures leave decodeContent and pictureUrls as they were.
 * ArrayConverter turns a string list into JSON and back for storage, and moments are equal by
 * momentId alone.
 */
package cn.com.obmenix.pm.moments.entity;

import android.text.TextUtils;

import androidx.annotation.Keep;

import cn.com.obmenix.moments.util.Utils;
import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.util.DateTimeUtils;

import com.common.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.syrorix.emoij.EmojiParser;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Keep
public class Moment {
    @SuppressWarnings("unused")
    private long momentId;
    private String authorId;
    private String authorName;
    private long momentAt;
    /**
     * File names relative to the author's download folder; getPicturesUrl turns them into URLs.
     */
    private List<String> pictures;
    /**
     * User ids of likers, matched against the current user in isLikeByMe.
     */
    private List<String> likes;
    private String content;
    /**
     * Cache for getLikeAsString, cleared by resetLikeString.
     */
    private String likeString;
    /**
     * Cache of full picture URLs; an empty list counts as not cached.
     */
    private List<String> pictureUrls;
    /**
     * Cache for getDecodeContent.
     */
    private String decodeContent;
    private List<Comment> comments;
    private boolean push;

    @SuppressWarnings("unused")
    public Moment() {
    }

    public Moment(long momentId, String authorId, String authorName,
                  long momentAt, List<String> pictures, List<String> likes, String content) {
        this.momentId = momentId;
        this.authorId = authorId;
        this.authorName = authorName;
        this.momentAt = momentAt;
        this.pictures = pictures;
        this.likes = likes;
        this.content = content;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public String getContent() {
        return content;
    }

    public String getDecodeContent() {
        // Empty or null content yields null without touching the cache.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // An empty decoded result is not treated as cached, so the next call decodes it again.
        if (!TextUtils.isEmpty(decodeContent)) {
            return decodeContent;
        } else if (momentAt < DateTimeUtils.parseDate("2017-05-26", "yyyy-MM-dd")) {
            // Moments older than this date are decoded the old way
            decodeContent = Utils.decodeContent(content, momentAt, true);
        } else {
            decodeContent = EmojiParser.parse(content);
        }
        return decodeContent;
    }

    public List<String> getLikes() {
        return likes;
    }

    public String getLikeAsString(){
        // No likers gives null.
        if(likes == null || likes.isEmpty()){
            return null;
        }
        if(!StringUtils.isEmpty(likeString)){
            return likeString;
        }
        StringBuilder sb = new StringBuilder();
        // Ids u1, u2 and u3 give "Name1, Name2, Name3", with each name looked up through
        // ContactNameHelper and no separator after the last.
        for(int i = 0; i < likes.size(); i++){

            sb.append(ContactNameHelper.getUserDisplayName(likes.get(i)));
            if(i != likes.size() - 1){
                sb.append(", ");
            }
        }
        // Stored so that later calls skip the name lookups; an empty result is rebuilt on each
        // call.
        likeString = sb.toString();
        return likeString;
    }
    public void resetLikeString(){
        likeString = null;
    }

    public long getMomentAt() {
        return momentAt;
    }

    public long getMomentId() {
        return momentId;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public List<String> getPicturesUrl(){
        // -1 asks for every picture.
        return getPicturesUrl(-1);
    }

    /**
     * A max of -1 means no limit. The full list is cached on first build; a list cut short at max
     * is returned without being cached.
     */
    public List<String> getPicturesUrl(int max){
        // No pictures returns a fresh empty list on each call, which is never cached.
        if(CheckUtils.isEmpty(pictures)){
            return new ArrayList<String>();
        }else{
            if( CheckUtils.isEmpty(pictureUrls)){
                pictureUrls = new ArrayList<String>();
                for(String item:pictures){
                    pictureUrls.add(PmApp.getInstance().getServerUrl()+"/download/moments/"+authorId+"/"+item);
                    // With 9 pictures and max 3, the loop stops after the third URL, returns those
                    // three and leaves the cache null, so the next call builds the list again.
                    if(max != -1) {
                        if (pictureUrls.size() == max) {
                            List<String> limited = pictureUrls;
                            pictureUrls = null;
                            return limited;
                        }
                    }
                }
                return  pictureUrls;
            }else{
                // A cached list is returned whatever max is, so after a full build a limited call
                // still gets every URL.
                return  pictureUrls;
            }
        }
    }

    /**
     * True when the current user's id is among the likers.
     */
    public boolean isLikeByMe(){
        if(CheckUtils.isEmpty(likes)){
            return false;
        }
        return  likes.contains(PmApp.currentUserId());
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLikes(List<String> likes) {
        this.likes = likes;
    }

    public void setMomentAt(long momentAt) {
        this.momentAt = momentAt;
    }

    public void setMomentId(long momentId) {
        this.momentId = momentId;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    /**
     * Converts a string list to a JSON string and back for storage.
     */
    public static class ArrayConverter {
        public ArrayConverter() {
        }

        public String convertToDatabaseValue(List<String> entityProperty) {
            // A null or empty list is stored as an empty string, which convertToEntityProperty
            // reads back as an empty list.
            return CheckUtils.isEmpty(entityProperty) ? "" : GsonUtil.toJson2(entityProperty);
        }

        public List<String> convertToEntityProperty(String databaseValue) {
            // Null and blank values both give a new empty list rather than null.
            if (databaseValue == null) {
                return new ArrayList<String>();
            } else if (StringUtils.isBlank(databaseValue)) {
                return new ArrayList<String>();
            } else {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                Object objectList = GsonUtil.fromJsonType(databaseValue, type);
                // Unchecked cast of the Gson result parsed with the List<String> type token.
                return (List<String>) objectList;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Moment moment = (Moment) o;

        // Identity rests on momentId alone.
        return momentId == moment.momentId;

    }

    @Override
    public int hashCode() {
        return (int) (momentId ^ (momentId >>> 32));
    }
}
