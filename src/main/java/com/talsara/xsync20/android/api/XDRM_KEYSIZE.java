package com.talsara.xsync20.android.api;

/**
 * Wrapper type of the native XDRM_KEYSIZE struct, named by XSync20APIJNI. No caller uses it yet.
 */
public class XDRM_KEYSIZE {
}
