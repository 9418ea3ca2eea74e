/*
 * Direction of a message, stored as an integer code: OUT is 0 and IN is 1. The nested converter
 * maps codes to values and back by a linear search over values(), with IN as the default for
 * anything it cannot match. @Keep stops shrinking tools from removing or renaming the enum.
 */
package cn.com.obmenix.pm.content;

import androidx.annotation.Keep;

@Keep
public enum LTMDirection {
    OUT(0),
    IN(1),
    ;

    public final int type;

    LTMDirection(int t) {
        this.type = t;
    }

    public int getType() {
        return this.type;
    }

    public static class LTMDirectionConverter {
        /**
         * Null or unknown codes read as IN, and a null value writes as the IN code.
         */
        public LTMDirection fromInteger(Integer code) {
            if (code == null) {
                return LTMDirection.IN;
            }
            for (LTMDirection d :
                    LTMDirection.values()) {
                if (d.getType() == code) {
                    return d;
                }
            }
            return LTMDirection.IN;
        }

        public Integer toInteger(LTMDirection value) {
            if (value == null) {
                return LTMDirection.IN.getType();
            }
            return value.getType();
        }
    }
}
