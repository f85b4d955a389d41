/*
 * Models a two-valued native enumeration as a class of constants, each pairing a name with the int
 * the native side uses; swigValue and swigToEnum convert between them.
 */
package com.talsara.xsync20.android.api;

public final class enXdrmEncryptMode {
  public final static enXdrmEncryptMode E_PARTIAL_ENCRYPTED = new enXdrmEncryptMode("E_PARTIAL_ENCRYPTED");
  public final static enXdrmEncryptMode E_ENTIRE_ENCRYPTED = new enXdrmEncryptMode("E_ENTIRE_ENCRYPTED");

  public final int swigValue() { return swigValue; }

  public String toString() { return swigName; }

  /**
   * Tries swigValues[swigValue] first, then scans; e.g. 1 returns E_ENTIRE_ENCRYPTED, while 2 or
   * -1 throw IllegalArgumentException.
   */
  public static enXdrmEncryptMode swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + enXdrmEncryptMode.class + " with value " + swigValue);
  }

  private enXdrmEncryptMode(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private enXdrmEncryptMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private enXdrmEncryptMode(String swigName, enXdrmEncryptMode swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static enXdrmEncryptMode[] swigValues = { E_PARTIAL_ENCRYPTED, E_ENTIRE_ENCRYPTED };
  /**
   * Runs after both constants are built, which already moved swigNext from its default 0 to 2
   * (PARTIAL 0, ENTIRE 1); it then resets it.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
