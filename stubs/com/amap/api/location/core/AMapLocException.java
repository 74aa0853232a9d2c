/* Stand-in for the old AMap location API's AMapLocException: only fixes are delivered, so the
 * error code is always 0 (no error). */
package com.amap.api.location.core;

public class AMapLocException {

	public int getErrorCode() {
		return 0;
	}
}
