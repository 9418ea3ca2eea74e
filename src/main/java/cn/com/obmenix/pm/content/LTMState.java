/*
 * Send state of a message, stored as an integer code from 0 for NONE to 5 for SEND_TIMEOUT. The
 * nested converter reads a null or unmatched code as NONE and writes a null value as 0, which is
 * NONE's code; for example, 4 reads as SEND_CANCEL and 9 as NONE.
 */
package cn.com.obmenix.pm.content;

import androidx.annotation.Keep;

@Keep
public enum LTMState {
    NONE(0),
    SENDING(1),
    SEND_SUCCESS(2),
    SEND_FAILED(3),
    SEND_CANCEL(4),
    SEND_TIMEOUT(5);
    public final int type;

    LTMState(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public static class LTMStateConverter {

        public LTMState fromInteger(Integer code) {
            if (code == null) {
                return LTMState.NONE;
            }
            for (LTMState s :
                    LTMState.values()) {
                if (s.getType() == code) {
                    return s;
                }
            }
            return LTMState.NONE;
        }

        public Integer toInteger(LTMState value) {
            if (value == null) {
                return 0;
            }
            return value.getType();
        }
    }


}
