package cn.com.obmenix.pm.greendao.entity;

import android.text.TextUtils;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

@Entity(indexes = {@Index(value = "disId,userId", unique = true)})
public class DiscussMemberEntity {

    @Id(autoincrement = true)
    private Long id;
    private long disId;
    private String userName;
    private String userId;
    private long addTime;
    private String cardName;
    private String addUserId;
    private int userIndex;
    private int isSpeak;
    private int addSource;
    private String keyword;
    private String abbr;

    @Generated
    public DiscussMemberEntity(Long id, long disId, String userName, String userId, long addTime, String cardName, String addUserId, int userIndex, int isSpeak, int addSource, String keyword, String abbr) {
        this.id = id;
        this.disId = disId;
        this.userName = userName;
        this.userId = userId;
        this.addTime = addTime;
        this.cardName = cardName;
        this.addUserId = addUserId;
        this.userIndex = userIndex;
        this.isSpeak = isSpeak;
        this.addSource = addSource;
        this.keyword = keyword;
        this.abbr = abbr;
    }

    @Generated
    public DiscussMemberEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDisId() {
        return this.disId;
    }

    public void setDisId(long disId) {
        this.disId = disId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getAddTime() {
        return this.addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getCardName() {
        return this.cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getAddUserId() {
        return this.addUserId;
    }

    public void setAddUserId(String addUserId) {
        this.addUserId = addUserId;
    }

    public int getUserIndex() {
        return this.userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getIsSpeak() {
        return this.isSpeak;
    }

    public void setIsSpeak(int isSpeak) {
        this.isSpeak = isSpeak;
    }

    public int getAddSource() {
        return this.addSource;
    }

    public void setAddSource(int addSource) {
        this.addSource = addSource;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAbbr() {
        return this.abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }


    /** The name shown in the discussion: the card name when one is set, else the user's name. */
    public String getName() {
        return TextUtils.isEmpty(cardName) ? userName : cardName;
    }

    /** One member of one discussion (the unique index): NewDiscussManager diffs the synced members with the stored ones by it. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DiscussMemberEntity && disId == ((DiscussMemberEntity) o).disId
                && TextUtils.equals(userId, ((DiscussMemberEntity) o).userId);
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }
}
