/*
 * Gives TvSettingFragment the network-settings page path to use.
 */
package cn.ellelia.yboxclient.fragment;

public class NetSettingFragment extends TvSettingFragment{
	
	@Override
	protected String getUrlPath() {
		return "/phone/netset/netset.asp?app";
	}
}
