/*
 * Mutable holder for a badge at one position: whether it shows and a count, with a factory and a
 * debug string.
 */
package cn.com.obmenix.pm.bean;

public class BadgeEntity {

  private int position;
  private int count;
  private boolean show;

  /**
   * Sets only position and show; count keeps its int default of 0 until setCount is called.
   */
  public static BadgeEntity create(int position, boolean isShow) {
    BadgeEntity entity = new BadgeEntity();
    entity.setPosition(position);
    entity.setShow(isShow);
    return entity;
  }

  public int getCount() {
    return count;
  }

  public int getPosition() {
    return position;
  }

  public boolean isShow() {
    return show;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setShow(boolean show) {
    this.show = show;
  }

  @Override
  public String toString() {
    return "BadgeEntity{"
      +
      "position="
      + position
      +
      ", count="
      + count
      +
      ", show="
      + show
      +
      '}';
  }
}
