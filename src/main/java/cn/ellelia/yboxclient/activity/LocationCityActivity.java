/*
 * Lets the user pick a city from the bundled cities.json, with a search box and a current-city row
 * filled from AMap location updates that run from onCreate until onDestroy. Picking a city returns
 * its name as the city extra and finishes. With bundle_force set, back is ignored, so picking is
 * the only way out.
 */
package cn.ellelia.yboxclient.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.CityListAdapter;
import cn.ellelia.yboxclient.bean.CityBean;
import cn.ellelia.yboxclient.bean.CityDeserializer;

/**
 * 城市选择：当前定位城市、热门城市和全部城市，可按汉字或拼音搜索
 */
public class LocationCityActivity extends DrawerBaseActionBarActivity {

	private CityListAdapter adapter;
	private LocationManagerProxy locationManager;
	private boolean force;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_city);
		setActionBarTitle("选择城市");
		force = getIntent().getBooleanExtra("bundle_force", false);

		CityDeserializer deserializer = new CityDeserializer();
		Type type = new TypeToken<List<CityBean>>() {
		}.getType();
		// The deserializer is registered for List<CityBean> itself, so it handles the whole file;
		// getHotCities is read from the same instance only after fromJson has run through it.
		Gson gson = new GsonBuilder().registerTypeAdapter(type, deserializer).create();
		List<CityBean> cities = gson.fromJson(new InputStreamReader(
				LocationCityActivity.class.getResourceAsStream("/assets/cities.json")), type);

		adapter = new CityListAdapter(this);
		// Until a location arrives, the current-city row holds a placeholder whose code and sort
		// letters are empty.
		adapter.setCities(cities, deserializer.getHotCities(), new CityBean("正在定位当前城市..", "", ""));
		ListView cityLv = (ListView) findViewById(R.id.city_lv);
		cityLv.setAdapter(adapter);
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityBean city = adapter.getItem(position);
				// Null items and rows named "-" are not selectable; any other row ends the screen
				// with its name as the result.
				if (city != null && !"-".equals(city.getName())) {
					setResult(RESULT_OK, new Intent().putExtra("city", city.getName()));
					finish();
				}
			}
		});
		((EditText) findViewById(R.id.city_search_et)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit re-runs the adapter's filter on the full text, so clearing the box
				// runs it with an empty query.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		locationManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates at most every 5 * 1000 ms and 15 apart in distance,
		// delivered to locationListener.
		locationManager.requestLocationData("lbs", 5 * 1000, 15, locationListener);
	}

	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Only an update with error code 0 and a non-empty city replaces the current-city row;
			// failed or city-less fixes leave the previous row in place.
			if (location != null && location.getAMapException().getErrorCode() == 0
					&& !TextUtils.isEmpty(location.getCity())) {
				CityBean city = new CityBean();
				city.setName(location.getCity());
				adapter.setCurrentCity(city);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onBackPressed() {
		// 强制选择城市时不能返回
		if (!force) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Updates are removed before the proxy is destroyed, the reverse of the order they were
		// set up in onCreate.
		locationManager.removeUpdates(locationListener);
		locationManager.destroy();
		super.onDestroy();
	}
}
