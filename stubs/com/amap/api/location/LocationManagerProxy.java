/* Stand-in for the old AMap location API's LocationManagerProxy (the location device): asks
 * Android's own LocationManager ("lbs" = its network provider) and hands the listener its last
 * known fix and each new one as an AMapLocation, with the address from Geocoder. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context.getApplicationContext());
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		// For "lbs" AMap's SDK locates through its own service, while here Android's network
		// provider is asked instead; other provider names pass to LocationManager unchanged.
		String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		final LocationListener platform = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, address(location)));
			}
		};
		listeners.put(listener, platform);
		manager.requestLocationUpdates(name, minTime, minDistance, platform, Looper.getMainLooper());
		final Location last = manager.getLastKnownLocation(name);
		if (last != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listeners.get(listener) == platform) {
						platform.onLocationChanged(last);
					}
				}
			});
		}
	}

	private Address address(Location location) {
		try {
			// The address comes from Android's Geocoder, not from AMap's service; when it gives
			// none or fails, the area names stay null.
			List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (IOException e) {
			return null;
		}
	}

	// Only the network provider is asked, whatever is set here.
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platform = listeners.remove(listener);
		if (platform != null) {
			manager.removeUpdates(platform);
		}
	}

	public void destroy() {
		for (LocationListener platform : listeners.values()) {
			manager.removeUpdates(platform);
		}
		listeners.clear();
	}
}
