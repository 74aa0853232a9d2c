/*
 * Shows a program's guide entries in a list. A JavaScript-enabled web view and a close button sit
 * over the list, and both are handed to the adapter. The program can arrive through newsIntance
 * before the view exists, or later through setData; either way the list is filled once the adapter
 * exists.
 */
package cn.ellelia.yboxclient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.AdvanceAdapter;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.ProgramBean;

/**
 * 节目预告
 */
public class ProgramAdvanceFragment extends Fragment {

	private ProgramBean program;
	private AdvanceAdapter adapter;

	public static ProgramAdvanceFragment newsIntance(ProgramBean program) {
		ProgramAdvanceFragment fragment = new ProgramAdvanceFragment();
		fragment.program = program;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_program_advance, container, false);
		final WebView webview = (WebView) view.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		final ImageView closeWebview = (ImageView) view.findViewById(R.id.close_webview);
		closeWebview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing hides both the web view and the button itself. Nothing in this class
				// shows them again, so that is left to the adapter.
				closeWebview.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
			}
		});
		adapter = new AdvanceAdapter(getActivity(), webview, closeWebview);
		((ListView) view.findViewById(R.id.program_advance_lv)).setAdapter(adapter);
		// Pushes any program that was set before the view existed into the new adapter.
		setData(program);
		return view;
	}

	public void setData(ProgramBean program) {
		this.program = program;
		// Before onCreateView the adapter is null, so the program is only stored here and shown
		// later.
		if (adapter != null) {
			// The adapter always gets a fresh list. A null program or a null guide list gives an
			// empty list, never null.
			ArrayList<GuideBean> guides = new ArrayList<GuideBean>();
			if (program != null && program.getGuideList() != null) {
				guides.addAll(program.getGuideList());
			}
			adapter.setList(guides);
		}
	}
}
