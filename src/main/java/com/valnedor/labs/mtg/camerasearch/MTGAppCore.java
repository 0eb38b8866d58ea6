package com.valnedor.labs.mtg.camerasearch;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The Application object: holds the one LibsCore, a main-looper Handler and the
 * in-memory hand-over of objects between screens.
 */
public class MTGAppCore extends Application {

	private static MTGAppCore instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Object> objects = new HashMap<String, Object>();
	private LibsCore libsCore;

	public MTGAppCore() {
		instance = this;
	}

	public static MTGAppCore getInstance() {
		return instance;
	}

	public synchronized LibsCore getLibsCore() {
		if (libsCore == null) {
			libsCore = new LibsCore();
		}
		return libsCore;
	}

	public Handler getHandler() {
		return handler;
	}

	public void put(String key, Object value) {
		objects.put(key, value);
	}

	public Object getObject(String key) {
		return objects.get(key);
	}
}
