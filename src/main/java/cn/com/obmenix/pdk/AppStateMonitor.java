/*
 * Holds only the empty nested StateType interface, which has no members.
 */
package cn.com.obmenix.pdk;

public class AppStateMonitor {
    public interface StateType{
    }
}
