/*
 * Keeps one lazily created uninstall watcher for the process, built from the context passed to the
 * first getInstance call. Later calls return that instance and ignore their context. It supplies
 * the base watcher with the page to open and the app's version code.
 */
package com.tortanor.music.util;

import android.content.Context;

import com.iac.uninstall.watcher.UninstallWatcher;
import com.service.promotion.util.apk.ApkUtil;

public class Mp3UninstallWatcher extends UninstallWatcher {

	private static Mp3UninstallWatcher sInstance;
	
	/**
	 * Synchronized, so two threads calling at the same time cannot create two instances.
	 */
	public synchronized static Mp3UninstallWatcher getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Mp3UninstallWatcher(context);
		}
		return sInstance;
	}
	
	private Mp3UninstallWatcher(Context context) {
		super(context);
	}

	@Override
	protected String getUninstallOpenUrl() {
		return "http://www.surveypie.com/survey103959";
	}

	@Override
	protected int getVersionCode() {
		return ApkUtil.getVersionCode(mContext);
	}
	
}
