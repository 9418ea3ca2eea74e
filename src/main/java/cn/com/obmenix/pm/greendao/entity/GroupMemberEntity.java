package cn.com.obmenix.pm.greendao.entity;

import android.text.TextUtils;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class GroupMemberEntity {

    @Id(autoincrement = true)
    private Long id;
    private String groupId;
    private String userId;
    private String name;
    private String cardName;
    private int index;
    private String spell;
    private String abbr;
    private String keyword;

    @Generated
    public GroupMemberEntity(Long id, String groupId, String userId, String name, String cardName, int index, String spell, String abbr, String keyword) {
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
        this.cardName = cardName;
        this.index = index;
        this.spell = spell;
        this.abbr = abbr;
        this.keyword = keyword;
    }

    @Generated
    public GroupMemberEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardName() {
        return this.cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSpell() {
        return this.spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getAbbr() {
        return this.abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    /** The name shown in the group: the card name when one is set, else the user's name. */
    public String nickName() {
        return TextUtils.isEmpty(cardName) ? name : cardName;
    }

}
