/*
 * Holds EMPTY, one shared instance usable as a non-null placeholder value.
 */
package cn.com.obmenix.pm.base;

public class NullObject {
    public static final NullObject EMPTY = new NullObject();
}
