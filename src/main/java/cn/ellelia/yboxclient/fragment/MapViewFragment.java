/*
 * Shows an AMap 2D map with the device's own position and one marker per friend in the list given
 * by setFriends. Lifecycle callbacks are forwarded to the MapView. When the fragment turns
 * visible, setUpMap registers the fragment as location source and info-window adapter, and
 * addToMarker then places the markers. AMap calls activate and deactivate to start and stop a
 * LocationManagerProxy, whose fixes MyLocationListener hands back to the map. Each marker carries
 * an "id-name-sex" title and a snippet, which render later splits into a custom info window, and
 * network avatars trigger a redraw through onMapViewImageViewLoaded.
 */
package cn.ellelia.yboxclient.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.utils.BitmapLruCache;
import cn.ellelia.yboxclient.utils.BitmapUtils;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.RoundNetworkImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class MapViewFragment extends Fragment implements LocationSource,
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, RoundNetworkImageView.MapViewListener, AMap.OnInfoWindowClickListener {
	private final static String TAG=MapViewFragment.class.getSimpleName();
	/**
	 * Set in onCreateView; aMap is the map that setUpMap configures and addToMarker fills.
	 */
	private MapView mapView;
	private AMap aMap;
	/**
	 * Map-side receiver for location fixes; it is non-null only between activate and deactivate.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mLocationManagerProxy;
	private AMapLocationListener locationListener=new MyLocationListener();
	/**
	 * Starts as an empty list, so showing the page before setFriends is called adds no markers.
	 */
	private List<UserBean> friends=new ArrayList<UserBean>();
	/**
	 * Shared bitmap cache taken from the application and read by LoadImageTask for network
	 * avatars.
	 */
	private BitmapLruCache cache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_nearby_mapview, null);
		mapView = (MapView) view.findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		aMap = mapView.getMap();
		cache=MyApplication.getInstance().getmBitmapLruCache();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// MapView needs the host's lifecycle events, so onPause, onResume, onSaveInstanceState and
		// onDestroy each pass them on.
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops location updates when the view goes away, whether or not AMap has already called
		// deactivate.
		deactivate();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Styles the own-location dot and its accuracy circle: a translucent blue fill (alpha 100
		// of 255) with a thin black edge.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Registered before setMyLocationEnabled(true) below, which is what lets AMap call
		// activate on this fragment.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setInfoWindowAdapter(this);
		// The map starts at zoom level 15.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
		aMap.setOnInfoWindowClickListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This runs on every switch to visible, so each showing configures the map again and adds
		// markers for the current friends list.
		if(isVisibleToUser){
			setUpMap();
			addToMarker(friends);
		}
	}
	
	// 标题格式为 userId-昵称-性别，render() 依赖此格式
	private void addToMarker(List<UserBean> friends){
		for(UserBean user:friends){
			String avatar=user.getAvatar();
			if(TextUtils.isEmpty(avatar)||avatar.equals("null")){
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_marker_imageview, null);
				((ImageView)view.findViewById(R.id.user_imageview)).setImageResource(R.drawable.userinfo_default_image);
				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(user.getLatitude(), user.getLongitude()));
				options.anchor(0.5f, 0.5f);
				options.icon(BitmapDescriptorFactory.fromView(view));
				String userId=user.getUserId();
				String name=user.getNickName();
				String sex=user.getSex();
				// The nickname may itself contain "-"; render() reads the sex after the last "-"
				// and the name between the first and last "-".
				String title=userId+"-"+name+"-"+sex;
				options.title(title);
				
				String guide=user.getGuideName();
				String snippert="";
				// The snippet prefers the guide name and falls back to the program name. It stays
				// "" when both are empty, and render then shows no snippet text.
				if(TextUtils.isEmpty(guide)){
					String programName=user.getProgramName();
					if(!TextUtils.isEmpty(programName))
						snippert=programName;
				}else{
					snippert=guide;
				}
				
				options.snippet(snippert);
				aMap.addMarker(options);
			}else if(avatar.startsWith("http://")){
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_marker_imageview, null);
				RoundNetworkImageView imageView=(RoundNetworkImageView)view.findViewById(R.id.user_network_imageview);
				// Puts a cached or default avatar into the view before fromView builds the icon
				// below.
				LoadImageTask(imageView,avatar);
				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(user.getLatitude(), user.getLongitude()));
				options.anchor(0.5f, 0.5f);
				options.icon(BitmapDescriptorFactory.fromView(view));
				String userId=user.getUserId();
				String name=user.getNickName();
				String sex=user.getSex();
				String title=userId+"-"+name+"-"+sex;
				options.title(title);
				
				String guide=user.getGuideName();
				String snippert="";
				if(!TextUtils.isEmpty(guide)){
					snippert=guide;
				}else{
					String programName=user.getProgramName();
					if(!TextUtils.isEmpty(programName))
						snippert=programName;
				}
				options.snippet(snippert);
				aMap.addMarker(options);
			}else{
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_marker_imageview, null);
				((ImageView)view.findViewById(R.id.user_imageview)).setImageBitmap(Util.toRoundCorner(Helper.getInstance().getDrawableIdFromImageName(avatar)));
				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(user.getLatitude(), user.getLongitude()));
				options.anchor(0.5f, 0.5f);
				options.icon(BitmapDescriptorFactory.fromView(view));
				String userId=user.getUserId();
				String name=user.getNickName();
				String sex=user.getSex();
				String title=userId+"-"+name+"-"+sex;
				options.title(title);
				
				String guide=user.getGuideName();
				String snippert="";
				if(!TextUtils.isEmpty(guide)){
					snippert=guide;
				}else{
					String programName=user.getProgramName();
					if(!TextUtils.isEmpty(programName))
						snippert=programName;
				}
				options.snippet(snippert);
				aMap.addMarker(options);
			}
		}
	}
	
	/**
	 * Stores the caller's list itself; markers for it are added only the next time the fragment
	 * becomes visible.
	 */
	public void setFriends(List<UserBean> friends){
		this.friends=friends;
	}
	
	/**
	 * Looks up the avatar under Util.getCacheKey(url, 0, 0). On a hit, the bitmap is compressed,
	 * rounded and shown at once. On a miss, the default image is shown and a network load starts
	 * through the application's ImageLoader, with this fragment registered to hear when it
	 * finishes.
	 */
	private void LoadImageTask(RoundNetworkImageView imageView,String url){
		Bitmap bm=cache.getBitmap(Util.getCacheKey(url, 0, 0));
		if(bm!=null){
			imageView.setLocalImageBitmap(Util.toRoundCorner(BitmapUtils.compressBitmap(bm)));
		}else{
			imageView.setLocalImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.userinfo_default_image));
			imageView.setOnMapViewListener(this);
			imageView.setImageUrl(url, MyApplication.getInstance().getImageLoader());
		}
	}

	/**
	 * 定位激活时回调，在该方法中进行定位初始化
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		LogUtil.i(TAG, "map view activate");
		mListener=listener;
		// The proxy is created only on the first activation after a deactivate; repeated activate
		// calls just replace mListener.
		if(mLocationManagerProxy==null){
			mLocationManagerProxy=LocationManagerProxy.getInstance(getActivity());
			// Registers locationListener for repeated fixes from the "lbs" provider.
			mLocationManagerProxy.requestLocationData("lbs", 5000, 15, locationListener);
		}
	}

	@Override
	public void deactivate() {
		mListener=null;
		// Removing updates before destroy, and then nulling the field, lets a later activate build
		// a fresh proxy.
		if(mLocationManagerProxy!=null){
			mLocationManagerProxy.removeUpdates(locationListener);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy=null;
	}
	
	private class MyLocationListener implements AMapLocationListener{

		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			// A null fix is ignored.
			if(aLocation==null){
				return;
			}
			double latitude=aLocation.getLatitude();
			double longitude=aLocation.getLongitude();
			LogUtil.i(TAG, "current position "+latitude+"-"+longitude);
			// Fixes that arrive after deactivate are logged but not drawn, because mListener is
			// null by then.
			if(mListener!=null&&aLocation!=null){
				LogUtil.i(TAG, "draw current position in mapview");
				mListener.onLocationChanged(aLocation);
			}
			
		}
		
		/**
		 * Only the AMapLocation overload does any work; the platform Location callbacks are left
		 * empty.
		 */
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
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		LogUtil.i(TAG, "marker is onclick");
		// Returning false does not consume the click.
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The whole window is built in getInfoWindow, so no separate contents view is supplied.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view=null;
		// A request for a marker whose window is already open hides that window and returns null
		// instead of building a view.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
				} else {
			view = LayoutInflater.from(getActivity())
					.inflate(R.layout.layout_marker_window, null);
			render(marker, view);
		}
		return view;
	}

	private void render(Marker marker, View view) {
		TextView titleTv=(TextView) view.findViewById(R.id.marker_window_title);
		String title=marker.getTitle();
		// Example: the title "42-a-b-male" gives first 2 and last 6, so the id is "42", the name
		// is "a-b" and the sex is "male". Any sex other than "male" gets the female icon.
		int first=title.indexOf('-');
		int last=title.lastIndexOf('-');
		String[] titleStr={title.substring(0, first), title.substring(first+1, last), title.substring(last+1)};
		titleTv.setText(titleStr[1]);
		titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, titleStr[2].equals("male")?R.drawable.male:R.drawable.female, 0);
		String program=marker.getSnippet();
		LogUtil.i(TAG,  titleStr[1]+"looking program:"+program);
		// An empty snippet leaves the snippet view as the layout defines it.
		if(!TextUtils.isEmpty(program)){
			TextView snippetTv=(TextView) view.findViewById(R.id.marker_snippet);
			snippetTv.setText(program);
			snippetTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nearby_program_icon, 0, 0, 0);
		}
	}

	@Override
	public void onMapViewImageViewLoaded() {
		// Redraws the map after a network avatar finishes loading into a marker view.
		aMap.invalidate();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}
}
