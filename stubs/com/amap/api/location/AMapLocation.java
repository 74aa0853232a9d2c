/* Stand-in for the old AMap location API's AMapLocation: a platform fix (error code 0) with the
 * province, city and district Geocoder gave for it (null when it gave none). */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private final String province;
	private final String city;
	private final String district;

	AMapLocation(Location location, Address address) {
		super(location);
		province = address == null ? null : address.getAdminArea();
		city = address == null ? null : address.getLocality();
		district = address == null ? null : address.getSubLocality();
	}

	/**
	 * Gives a new object on each call, always with code 0, while AMap's SDK reports locating
	 * failures through it.
	 */
	public AMapLocException getAMapException() {
		return new AMapLocException();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
