/*
 * Ringing signal that carries only the id, sender and receiver given to RTCBase.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCRinging extends RTCBase {

    public RTCRinging(String id, String from, String to) {
        super(id, from, to);
    }
}
