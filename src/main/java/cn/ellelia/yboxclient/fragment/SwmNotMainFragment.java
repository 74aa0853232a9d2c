/*
 * Shows one centered line saying that the box is bound as main account to another phone number,
 * with that number partly hidden.
 */
package cn.ellelia.yboxclient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 魔盒已被其他手机号绑定
 */
public class SwmNotMainFragment extends Fragment {

	private String mobile;

	public static SwmNotMainFragment newsIntance(String mobile) {
		SwmNotMainFragment fragment = new SwmNotMainFragment();
		fragment.mobile = mobile;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		String shown = mobile;
		// Only an 11-character number is masked: 12345678901 shows as 123****8901. A null value or
		// any other length is shown as it is.
		if (mobile != null && mobile.length() == 11) {
			shown = mobile.substring(0, 3) + "****" + mobile.substring(7);
		}
		view.setText("该魔盒已被 " + shown + " 绑定为主账号，请联系主账号进行管理");
		return view;
	}
}
