/*
 * Stores one friend row with spelling and keyword fields and exposes it to the indexablerv list as
 * an IndexableEntity. The list indexes by friendName. The two index setters the interface requires
 * do nothing, so nothing the library passes back changes the entity.
 */
package cn.com.obmenix.pm.bean;

import me.yokeyword.indexablerv.IndexableEntity;

public class FriendEntity implements IndexableEntity {

  private Long id;
  private String friendId;
  private String friendName;
  private int groupId;
  private String firstSpell;
  private String spell;
  private String abbr;
  private String keyword;

  /**
   * Copies each argument into its field as given; id is a boxed Long and may be null.
   */
  public FriendEntity(Long id, String friendId, String friendName, int groupId,
    String firstSpell, String spell, String abbr, String keyword) {
    this.id = id;
    this.friendId = friendId;
    this.friendName = friendName;
    this.groupId = groupId;
    this.firstSpell = firstSpell;
    this.spell = spell;
    this.abbr = abbr;
    this.keyword = keyword;
  }


  public FriendEntity() {
  }

  public String getAbbr() {
    return abbr;
  }

  /**
   * The index key comes straight from friendName, so an entity with no name returns null here.
   */
  @Override
  public String getFieldIndexBy() {
    return friendName;
  }

  /**
   * The argument is discarded; friendName stays the only source of the index key.
   */
  @Override
  public void setFieldIndexBy(String s) {

  }

  @Override
  public void setFieldPinyinIndexBy(String s) {

  }

  public String getFirstSpell() {
    return firstSpell;
  }

  public String getFriendId() {
    return friendId;
  }

  public String getFriendName() {
    return friendName;
  }

  public int getGroupId() {
    return groupId;
  }

  public Long getId() {
    return id;
  }

  public String getKeyword() {
    return keyword;
  }

  public String getSpell() {
    return spell;
  }

  public void setAbbr(String abbr) {
    this.abbr = abbr;
  }

  public void setFirstSpell(String firstSpell) {
    this.firstSpell = firstSpell;
  }

  public void setFriendId(String friendId) {
    this.friendId = friendId;
  }

  public void setFriendName(String friendName) {
    this.friendName = friendName;
  }

  public void setGroupId(int groupId) {
    this.groupId = groupId;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public void setSpell(String spell) {
    this.spell = spell;
  }
}
