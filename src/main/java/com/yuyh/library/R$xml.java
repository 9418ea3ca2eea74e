/*
 * Holds six named int constants, 0x7f140002 to 0x7f14000b, rising with the names; numbering skips
 * 0x7f140003 to 0x7f140006 after file_paths.
 */
package com.yuyh.library;

public final class R$xml {
  public static final int file_paths = 0x7f140002;

  public static final int standalone_badge = 0x7f140007;

  public static final int standalone_badge_gravity_bottom_end = 0x7f140008;

  public static final int standalone_badge_gravity_bottom_start = 0x7f140009;

  public static final int standalone_badge_gravity_top_start = 0x7f14000a;

  public static final int standalone_badge_offset = 0x7f14000b;

  private R$xml() {
  }
}
