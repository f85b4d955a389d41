/*
 * Gives the binding a key object's native address, or 0 when the wrapper is null.
 */
package com.talsara.xsync20.android.api;

/**
 * Holds the native address of a key object: XDRM_Initialize sets its address and XDRM_UnInitialize sets it back to 0. A new one holds 0.
 */
public class XDRM_KEYOBJ {
  long swigCPtr = 0;

  public static long getCPtr(XDRM_KEYOBJ obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
