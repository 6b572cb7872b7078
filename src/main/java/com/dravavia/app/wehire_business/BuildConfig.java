package com.dravavia.app.wehire_business;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
