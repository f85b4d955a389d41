/*
 * Process-wide logger, reached through the lazily created singleton from getInstance, that writes
 * to the Android log under one tag. Each message is prefixed with a timestamp from the settable
 * date format, its level name and the runtime class name of the given object. A message is written
 * only when the configured level is at or below that message's level.
 */
package com.talsara.xsync;

import android.util.Log;

import java.text.SimpleDateFormat;

public class SimpleLogger {
	public static final int DEBUG = 0;

	public static final int INFO = 1;

	public static final int WARN = 2;

	public static final int ERROR = 3;

	public static final int OFF = 5;

	/**
	 * Defaults to ERROR, so debug, info and warn are dropped until setLevel lowers it; OFF (5) is
	 * above every level and silences all four methods.
	 */
	private int level = ERROR;

	private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private static SimpleLogger instance = null;

	private static final String TAG = "XSync";
	private SimpleLogger(){}
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SimpleLogger getInstance(){
		if(instance == null) instance = new SimpleLogger();
		return instance;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public SimpleDateFormat getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(SimpleDateFormat dataFormat) {
		this.dataFormat = dataFormat;
	}

	/**
	 * cls is used only for its runtime class name, so passing this names the caller's class; a
	 * null cls throws NullPointerException once the level lets the message through.
	 */
	public synchronized void debug(Object cls, String message) {
		if (this.level <= DEBUG) {
			Log.d(TAG,dataFormat.format(System.currentTimeMillis()) + " DEBUG [" + cls.getClass().getName() + "] "
					+ message);
		}
	}

	public synchronized void info(Object cls, String message) {
		if (this.level <= INFO) {
			Log.i(TAG,dataFormat.format(System.currentTimeMillis()) + " INFO [" + cls.getClass().getName() + "] "
					+ message);
		}
	}

	public synchronized void warn(Object cls, String message) {
		if (this.level <= WARN) {
			Log.w(TAG,dataFormat.format(System.currentTimeMillis()) + " WARN [" + cls.getClass().getName() + "] "
					+ message);
		}
	}

	public synchronized void error(Object cls, String message) {
		if (this.level <= ERROR) {
			Log.e(TAG,dataFormat.format(System.currentTimeMillis()) + " ERROR [" + cls.getClass().getName() + "] "
					+ message);
		}
	}
}
