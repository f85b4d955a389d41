/*
 * Passes a context's native address to the binding as a long, reading 0 for a null wrapper.
 */
package com.talsara.xsync20.android.api;

/**
 * Holds the native address of a control context of one opened file: XSYNC_Open sets its address and XSYNC_Close sets it back to 0. A new one holds 0.
 */
public class XDRM_CTRL_CONTEXT {
  long swigCPtr = 0;

  public static long getCPtr(XDRM_CTRL_CONTEXT obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
