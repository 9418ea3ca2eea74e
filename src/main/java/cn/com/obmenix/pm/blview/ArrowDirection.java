/*
 * Maps four directions to the ints 0 to 3; fromValue scans values() and falls back to LEFT for
 * unmatched input, so 7 gives LEFT.
 */
package cn.com.obmenix.pm.blview;

public enum ArrowDirection{

  LEFT(0), RIGHT(1), TOP(2), BOTTOM(3);

  public int value;

  ArrowDirection(int paramValue){
    value = paramValue;
  }

  public static ArrowDirection fromValue(int paramValue){
    for(ArrowDirection constant : ArrowDirection.values()){
      if(paramValue == constant.getValue()){
        return constant;
      }
    }
    return LEFT;
  }

  public int getValue(){
    return value;
  }

}
