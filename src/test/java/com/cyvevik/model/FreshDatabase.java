package com.cyvevik.model;

import android.content.Context;

/** Test helper: lets the app open the current test's own, empty database. */
public final class FreshDatabase {
	private FreshDatabase() {
	}

	/**
	 * Drops the SQLite singleton (AppTestBase's snapshot of statics keeps the one made in the
	 * JVM's first test, so each later test would reuse that test's database) and opens a new one.
	 */
	public static void open(Context context) {
		SQLite.sqLite = null;
		SQLite.getInstance(context);
	}
}
