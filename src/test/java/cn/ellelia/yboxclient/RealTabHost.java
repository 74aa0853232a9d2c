/*
 * Both shadows declare no @Implementation methods. TabSpec calls are therefore never intercepted,
 * and TabHost calls reach framework code except where ShadowViewGroup steps in.
 */
package cn.ellelia.yboxclient;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's TabHost and TabSpec shadows, which keeps tabs to itself: the real TabHost runs, as on a phone. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
