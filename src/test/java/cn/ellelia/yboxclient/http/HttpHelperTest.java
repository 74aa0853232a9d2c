/*
 * Checks how HttpHelper and Util see the network after joining the box's Wi-Fi, where the gateway
 * is the box. It then checks them again once the active network is switched to mobile, after which
 * the box is no longer seen as connected.
 */
package cn.ellelia.yboxclient.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ellelia.yboxclient.AppTestBase;
import cn.ellelia.yboxclient.YboxTestRunner;
import cn.ellelia.yboxclient.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(YboxTestRunner.class)
public class HttpHelperTest {

	@Test
	public void theBoxIsTheGatewayOfItsAccessPoint() {
		Context app = RuntimeEnvironment.getApplication();
		AppTestBase.joinBoxWifi();

		assertEquals("127.0.0.1", HttpHelper.getGateway(app));
		assertEquals("SWM-BOX-0001", HttpHelper.getWifiSsid(app));
		assertTrue(Util.isSwmConnect(app));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes mobile data the active connected network, so the network check still passes while
		// both Wi-Fi checks fail.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(HttpHelper.checkNetwork(app));
		assertFalse(HttpHelper.isWifi(app));
		assertFalse(Util.isSwmConnect(app));
	}
}
