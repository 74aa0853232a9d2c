/* Stand-in for the old libvlc VLCInstance: the one shared player stand-in. */
package org.videolan.libvlc.util;

import org.videolan.libvlc.LibVLC;

public class VLCInstance {

	private static LibVLC instance;

	public static synchronized LibVLC get() {
		if (instance == null) {
			instance = new LibVLC();
		}
		return instance;
	}
}
