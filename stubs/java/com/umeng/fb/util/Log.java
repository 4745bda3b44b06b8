// Stand-in for the Umeng feedback SDK's log switch (not available here): a flag nothing reads.
package com.umeng.fb.util;

public class Log {
	public static boolean LOG = false;
}
