/*
 * Shows the settings screen as two lists of entries, device entries and general entries, each
 * carrying an optional fragment class name. Picking an entry that has a class name does three
 * things: it replaces the activity's content area with a new instance of that class, updates the
 * action bar title, and marks the picked row while clearing the selection in the other list.
 * Device entries open only while the app reports an access-point connection. The first general
 * entry runs an update check instead of opening a screen, and an update check also starts each
 * time the fragment's activity is created.
 */
package cn.ellelia.yboxclient.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.DrawerBaseActionBarActivity;
import cn.ellelia.yboxclient.adapter.DrawerListAdapter;
import cn.ellelia.yboxclient.bean.DrawerBean;
import cn.ellelia.yboxclient.helper.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

public class SetFragment extends Fragment{
	
	/**
	 * Kept from onAttach and later cast to ActionBarActivity for the title and to
	 * DrawerBaseActionBarActivity for its fragment manager, so the host must be both.
	 */
	private Activity activity;
	
	private ListView terminalLv;
	private ListView commonLv;
	private List<DrawerBean> terminalDrawers;
	private List<DrawerBean> commonDrawers;
	private DrawerListAdapter terminalAdapter;
	private DrawerListAdapter commonAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_set_fragment, container, false);
	}
	
	@Override
	public void onResume() {
		// Resets the fixed title on each resume, replacing any entry name set by setActionBar.
		super.onResume();
        ((ActionBarActivity) activity).getSupportActionBar().setTitle("设置");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppCompatActivity act = (AppCompatActivity) getActivity();
        // Runs a check with both flags false on every activity creation; the update entry runs one
        // with the first flag true.
        new UpdateUtil(act).startAppUpdateCheck(false, false);
		terminalLv = (ListView) getView().findViewById(R.id.terminal_setting_lv);
		commonLv = (ListView) getView().findViewById(R.id.common_lv);
		// init must run before the adapters are built, because they take the two lists it creates.
		init();
		terminalAdapter = new DrawerListAdapter(terminalDrawers, getActivity(), 2);
		terminalLv.setAdapter(terminalAdapter);
		commonAdapter = new DrawerListAdapter(commonDrawers, getActivity(), 2);
		commonLv.setAdapter(commonAdapter);
		
		addListener();
	}

	/**
	 * 添加各种响应
	 */
	private void addListener() {
		terminalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DrawerBean drawer = terminalAdapter.getItem(position);
				// The connection is checked before anything else, so no screen, title or selection
				// changes while disconnected.
				if (!MyApplication.getInstance().isApConnected()) {
					Toast.makeText(activity, getResources().getString(R.string.mh_no_connect), Toast.LENGTH_SHORT).show();
					return;
				}
				// Entries without a class name are ignored.
				if (!TextUtils.isEmpty(drawer.getFragment())) {
					showFragment(drawer.getFragment());
					setActionBar(drawer);
					terminalAdapter.setSelectedPosition(position);
					// -1 clears the other list's highlight, so only one row across both lists
					// appears selected.
					commonAdapter.setSelectedPosition(-1);
				}
				
			}
		});
		
		commonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the update entry only because init adds it first to commonDrawers;
				// reordering init would make this check hit a different entry.
				if (position == 0) {
					AppCompatActivity act = (AppCompatActivity) getActivity();
		            new UpdateUtil(act).startAppUpdateCheck(true, false);
				}else{
					DrawerBean drawer = commonAdapter.getItem(position);
					if (!TextUtils.isEmpty(drawer.getFragment())) {
						showFragment(drawer.getFragment());
						setActionBar(drawer);
						commonAdapter.setSelectedPosition(position);
						terminalAdapter.setSelectedPosition(-1);
					}
				}
			}
		});
	}


	/**
	 * Every entry gets a fragment class name except the update entry, whose null name keeps it out
	 * of showFragment.
	 */
	private void init() {
		terminalDrawers = new ArrayList<DrawerBean>();
		DrawerBean tv = new DrawerBean("电视设置", R.drawable.drawer_tv_focus, true, TvSettingFragment.class.getName(), false);
		DrawerBean net = new DrawerBean("魔盒设置", R.drawable.drawer_net_focus, true, NetSettingFragment.class.getName(), false);
		terminalDrawers.add(tv);
		terminalDrawers.add(net);
		
		commonDrawers = new ArrayList<DrawerBean>();
		DrawerBean upgrade = new DrawerBean("版本更新", R.drawable.drawer_version_focus, true, null, true);
		DrawerBean feedback = new DrawerBean("问题反馈", R.drawable.drawer_feedbak_focus, true, FeedBackFragment.class.getName(), false);
		DrawerBean about = new DrawerBean("关于我们", R.drawable.drawer_aboutus_focus, true, AboutUsFragment.class.getName(), false);
		commonDrawers.add(upgrade);
		commonDrawers.add(feedback);
		commonDrawers.add(about);
	}
	
	private void  showFragment(String fragmentName){
		// The tag is the class name; if a fragment with that tag is found and visible, nothing is
		// replaced.
		Fragment fragment = getFragmentManager().findFragmentByTag(fragmentName);
		if (fragment == null || !fragment.isVisible()) {
			try {
				Class<?> fragmentClass = Class.forName(fragmentName);
				// newInstance needs a public no-argument constructor. A failure is only printed
				// and nothing is shown, though the caller still updates the title and selection.
				fragment = (Fragment) fragmentClass.newInstance();
				FragmentManager fm = ((DrawerBaseActionBarActivity)activity).getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();				
				ft.replace(R.id.login_content, fragment, fragmentName);
				// Adding to the back stack lets back return to the previous content.
				ft.addToBackStack(null);
				ft.commit();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}		
		
		
	}
	
	private void setActionBar(DrawerBean drawer) {
		
		//只要更改actionbar的title
        ((ActionBarActivity) activity).getSupportActionBar().setTitle(drawer.getName());
	}
	
	public void refreshInfo(){
		// commonAdapter exists only after onActivityCreated, so calling this earlier throws a
		// NullPointerException.
		commonAdapter.notifyDataSetChanged();
	}
}
