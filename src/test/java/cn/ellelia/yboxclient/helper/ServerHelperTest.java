/*
 * Calls ServerHelper against a CloudServer on port 8086 and checks how each kind of reply is
 * reported. Every reply comes back as a YunmaoException. A success carries -2 and the JSON body, a
 * refusal carries the service's code, a missing user key gives 99999, bad parameters give HTTP
 * status 400, and an unreachable service gives code 4 with status -1.
 */
package cn.ellelia.yboxclient.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.ellelia.yboxclient.YboxTestRunner;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.cloud.CloudServer;

@RunWith(YboxTestRunner.class)
public class ServerHelperTest {

	private CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		cloud = CloudServer.start(8086);
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	/**
	 * Returns the exception that carries the login reply; a normal return fails the test.
	 */
	private static YunmaoException login(String phone, String password) {
		try {
			ServerHelper.getInstance().postForUserLogin(phone, password);
		} catch (YunmaoException e) {
			return e;
		}
		throw new AssertionError("a reply always comes as YunmaoException");
	}

	@Test
	public void successComesAsMinus2WithTheBodyAndItsKeyServesLaterCalls() throws Exception {
		YunmaoException reply = login("13800000001", "123456");
		assertEquals(-2, reply.getErrorCode());
		JSONObject body = new JSONObject(reply.getMessage());
		assertEquals(body.getString("USER_KEY"), body.getString("key"));
		assertEquals("小魔", body.getString("name"));

		// Storing the returned key as user_key is what authorizes the later qryFee call.
		PreferenceUtil.putString("user_key", body.getString("key"));
		try {
			ServerHelper.getInstance().qryFee(null);
			fail();
		} catch (YunmaoException e) {
			assertEquals(-2, e.getErrorCode());
			assertEquals(50.0, new JSONObject(e.getMessage()).getJSONObject("resObject").getDouble("balance"), 0);
		}
	}

	@Test
	public void refusedLoginCarriesTheServiceCodeAndBody() throws Exception {
		YunmaoException wrongPassword = login("13800000001", "654321");
		assertEquals(40005, wrongPassword.getErrorCode());
		assertEquals(40005, new JSONObject(wrongPassword.getMessage()).getInt("code"));
		// An unknown phone number gives code 1, unlike the 40005 of a wrong password.
		assertEquals(1, login("13900000000", "123456").getErrorCode());
	}

	@Test
	public void callWithoutUserKeyIsRefusedAsLoggedOut() {
		PreferenceUtil.putString("user_key", "");
		try {
			ServerHelper.getInstance().qryFee(null);
			fail();
		} catch (YunmaoException e) {
			assertEquals(99999, e.getErrorCode());
		}
	}

	@Test
	public void badParametersComeBackAsStatus400() {
		try {
			ServerHelper.getInstance().getVerify("12345");
			fail();
		} catch (YunmaoException e) {
			assertEquals(400, e.getStatusCode());
		}
	}

	@Test
	public void unreachableServiceIsNetworkFailure() {
		// Stopping the service first makes the login hit a closed port.
		cloud.stop();
		YunmaoException e = login("13800000001", "123456");
		assertEquals(4, e.getErrorCode());
		assertEquals(-1, e.getStatusCode());
	}
}
