package com.talsara.xsync20.android.api;

/**
 * Wrapper type of the native XDRM_GUID struct, named by XSync20APIJNI. No caller uses it yet.
 */
public class XDRM_GUID {
}
