// Stand-in for the Umeng share SDK's log switch (not available here): a flag nothing reads.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;
}
