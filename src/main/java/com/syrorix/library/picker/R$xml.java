/*
 * Holds the integer identifiers of XML resources in the same way: seven static final int constants
 * rising in name order from 2132017152 to 2132017163, with a private constructor so the class is
 * never instantiated.
 */
package com.syrorix.library.picker;

public final class R$xml {
    public static final int bga_photo_picker_file_paths = 2132017152;
    public static final int file_paths = 2132017154;
    public static final int standalone_badge = 2132017159;
    public static final int standalone_badge_gravity_bottom_end = 2132017160;
    public static final int standalone_badge_gravity_bottom_start = 2132017161;
    public static final int standalone_badge_gravity_top_start = 2132017162;
    public static final int standalone_badge_offset = 2132017163;

    private R$xml() {
    }
}
