/*
 * Holds the permission name AppContext requires from broadcasters to its receiver.
 */
package com.brinovo.smartmooc;

public final class Manifest {
	public static final class permission {
		public static final String smartmooc = "getui.permission.GetuiService.com.newv.smartmooc";
	}
}
