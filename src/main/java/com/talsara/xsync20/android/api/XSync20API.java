/*
 * Static wrappers with no state of their own, each returning the engine's int status unchanged.
 * Until XDRM_Initialize fills the key object, XSYNC_Open passes its address as 0, and a context's
 * address is set only between XSYNC_Open and XSYNC_Close.
 */
package com.talsara.xsync20.android.api;

/**
 * The Java side of the XSync20 engine's binding: each call hands its wrappers' native addresses to
 * XSync20APIJNI. The engine sets the address of a key object or context that it creates.
 */
public class XSync20API {
  public static int XDRM_Initialize(String uniqueId, XDRM_KEYOBJ keyObj, int flag) {
    // The wrapper itself goes down, not its address, so the native side can store the new key
    // object's address in it.
    return XSync20APIJNI.XDRM_Initialize(uniqueId, keyObj, flag);
  }

  public static int XDRM_UnInitialize(XDRM_KEYOBJ keyObj) {
    int rtn = XSync20APIJNI.XDRM_UnInitialize(XDRM_KEYOBJ.getCPtr(keyObj));
    // Zeroing after the release makes later calls with this wrapper pass 0 instead of the released
    // address.
    if (keyObj != null) keyObj.swigCPtr = 0;
    return rtn;
  }

  public static int XSYNC_Open(XDRM_KEYOBJ keyObj, String path, XDRM_CTRL_CONTEXT ctx) {
    // The context goes both as its current address and as the wrapper that receives the address of
    // the opened file.
    return XSync20APIJNI.XSYNC_Open(XDRM_KEYOBJ.getCPtr(keyObj), path, XDRM_CTRL_CONTEXT.getCPtr(ctx), ctx);
  }

  public static int XSYNC_fread(XDRM_CTRL_CONTEXT ctx, byte[] buf, enXdrmEncryptMode mode) {
    // A null mode fails here with NullPointerException before the engine is reached.
    return XSync20APIJNI.XSYNC_fread(XDRM_CTRL_CONTEXT.getCPtr(ctx), buf, mode.swigValue());
  }

  public static int XSYNC_GetLength(XDRM_CTRL_CONTEXT ctx) {
    return XSync20APIJNI.XSYNC_GetLength(XDRM_CTRL_CONTEXT.getCPtr(ctx));
  }

  public static int XSYNC_ftell(XDRM_CTRL_CONTEXT ctx) {
    return XSync20APIJNI.XSYNC_ftell(XDRM_CTRL_CONTEXT.getCPtr(ctx));
  }

  public static int XSYNC_fseek(XDRM_CTRL_CONTEXT ctx, int offset, int origin) {
    return XSync20APIJNI.XSYNC_fseek(XDRM_CTRL_CONTEXT.getCPtr(ctx), offset, origin);
  }

  public static int XSYNC_Close(XDRM_CTRL_CONTEXT ctx) {
    int rtn = XSync20APIJNI.XSYNC_Close(XDRM_CTRL_CONTEXT.getCPtr(ctx));
    if (ctx != null) ctx.swigCPtr = 0;
    return rtn;
  }
}
