/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.obmenix.pdk;

public class LocationInfo {

}
