package com.lanvolia.android.smpv9.util;

/**
 * Holds string keys for the enabled and disabled states and distinct request codes for location,
 * file system and camera permission requests.
 */
public class Util {
	public static final String ENABLED = "generic_enabled";
	public static final String DISABLED = "generic_disabled";
	public static final int PERMISSION_REQUEST_LOCATION = 100;
	public static final int PERMISSION_REQUEST_FILESYSTEM = 200;
	public static final int PERMISSION_REQUEST_CAMERA = 300;
}
