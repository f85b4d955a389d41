package com.talsara.xsync20.android.api;

/**
 * Wrapper type of the native EntryHandle struct, named by XSync20APIJNI. No caller uses it yet.
 */
public class EntryHandle {
}
