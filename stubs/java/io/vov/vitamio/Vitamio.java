// Stand-in for the Vitamio player library (native decoders not available here): nothing to unpack, so always initialized.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) {
		return true;
	}

	public static boolean initialize(Context context, int rawLibsId) {
		return true;
	}
}
