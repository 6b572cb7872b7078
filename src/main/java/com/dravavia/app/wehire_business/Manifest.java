/*
 * Defines the permission string that MainActivity's receiver requires from broadcast senders.
 */
package com.dravavia.app.wehire_business;

public final class Manifest {
	public static final class permission {
		
		public static final String JPUSH_MESSAGE="com.dravavia.app.wehire_business.permission.JPUSH_MESSAGE";
	}
}
