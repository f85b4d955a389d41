/*
 * Enumeration of two run modes, each pairing a name with an integer; swigToEnum maps an integer
 * back to its constant and toString returns the name.
 */
package com.talsara.xsync20.android.api;

public final class enXdrmRunMode {
  /**
   * These constants are built in declaration order, so this one gets 0 and the next gets 1.
   */
  public final static enXdrmRunMode E_ENCRYPT_MODE = new enXdrmRunMode("E_ENCRYPT_MODE");
  public final static enXdrmRunMode E_DECRYPT_MODE = new enXdrmRunMode("E_DECRYPT_MODE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static enXdrmRunMode swigToEnum(int swigValue) {
    // The value is used directly as an index when the constant there carries it, so 1 returns
    // E_DECRYPT_MODE; otherwise the array is scanned and unknown values throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + enXdrmRunMode.class + " with value " + swigValue);
  }

  private enXdrmRunMode(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private enXdrmRunMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private enXdrmRunMode(String swigName, enXdrmRunMode swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static enXdrmRunMode[] swigValues = { E_ENCRYPT_MODE, E_DECRYPT_MODE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
