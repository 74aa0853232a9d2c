/*
 * Shows the main screen for a bound device: a buy button that opens the program order screen, and
 * a drop-down menu with unbind and rebind actions opened from an icon in the host's custom action
 * bar. Unbinding asks for confirmation and then runs UnbindTask behind a loading dialog. The task
 * calls the server with the application's terminal serial and MAC and closes the host activity
 * only when the result code is -2. The action bar icon is shown while the fragment is resumed and
 * hidden on stop.
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.ProgramOrderActivity;
import cn.ellelia.yboxclient.activity.SwmChangeBindingActivity;
import cn.ellelia.yboxclient.activity.SwmHasBindingActivity;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.MyDialogFragment;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

@SuppressLint("InflateParams") public class SwmMainFragment extends Fragment {

	private TextView buynow;
	private View top;
	private SwmHasBindingActivity act;
	private TextView showdig;
	/**
	 * Screen density read in onCreate, used to turn the 80-unit popup width and offset into
	 * pixels.
	 */
	private float density;
	private PopupWindow menuPopupWindow;
	public static SwmMainFragment newsIntance(){
		SwmMainFragment swmMainFragment = new SwmMainFragment();
		return swmMainFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a SwmHasBindingActivity: initBar reads its action bar custom view, and
		// rebind starts a screen from it.
		act = (SwmHasBindingActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics scale = getResources().getDisplayMetrics();
		density = scale.density;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so layout parameters on the layout's root element are not
		// applied; the lint warning for this is suppressed on the class.
		View view = inflater.inflate(R.layout.fragment_swm_main, null);
		top = view.findViewById(R.id.top);
		buynow = (TextView) view.findViewById(R.id.buynow);
		buynow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ProgramOrderActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// initBar runs before createMoreTool, but the icon's listener reads menuPopupWindow only
		// when tapped, and by then createMoreTool has created it.
		initBar();
		createMoreTool();
		return view;
	}
	

	private void createMoreTool()
	{
		View propview = LayoutInflater.from(getActivity()).inflate(R.layout.layout_swm_more, null);
		TextView swm_jb = (TextView) propview.findViewById(R.id.swm_jb);
		TextView swm_hb = (TextView) propview.findViewById(R.id.swm_hb);
		// The width is 80 scaled by density, so density 2.0 gives 160 pixels; the height wraps the
		// menu content.
		menuPopupWindow = new PopupWindow(propview, (int) (80 * density), LayoutParams.WRAP_CONTENT);
		menuPopupWindow.setFocusable(true);
		menuPopupWindow.update();
		// A background drawable is set so the focusable popup closes on an outside touch or back
		// press.
		menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		swm_jb.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				menuPopupWindow.dismiss();
				final MyDialogFragment fragment = MyDialogFragment.newInstance(R.string.new_swm_jb, R.string.new_swm_jb_ts, R.string.cancel, R.string.new_un_binding, false);
				fragment.setDialogService(new IDialogService()
				{
					@Override
					public void onClick(DialogFragment fragment, int actionId)
					{
						switch (actionId)
						{
						// Here the negative action id starts unbinding, and the positive id only
						// closes the dialog.
						case R.id.dialog_click_negitive:
							TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在解绑...", true);
							// Serial and MAC are read from the application when the user confirms,
							// not when the menu is built.
							UnbindTask task = new UnbindTask(MyApplication.getInstance().terminalSn,MyApplication.getInstance().terminalMac);
							dialog.setTask(task);
							dialog.show(getFragmentManager(),"");
							break;
						case R.id.dialog_click_positive:
							fragment.dismiss();
							break;
						}
					}
					
					@Override
					public View getDialogView()
					{
						return null;
					}
				});
				fragment.show(getFragmentManager(), MyDialogFragment.TAG);
			}
		});
		
		swm_hb.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				menuPopupWindow.dismiss();
				Intent intent = new Intent(act,SwmChangeBindingActivity.class);
				act.startActivity(intent);
			}
		});
	}
	
	private void initBar() {
		// Requires the host action bar to have a custom view containing showdig; otherwise this
		// throws a NullPointerException.
		showdig  = (TextView) act.getSupportActionBar().getCustomView().findViewById(R.id.showdig);
		showdig.setVisibility(View.VISIBLE);
		showdig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is shifted left by half its width and 20 pixels down. At density 1.5,
				// (int)(80*1.5) is 120 and -120/2 is -60 pixels.
				menuPopupWindow.showAsDropDown(showdig,-(int)(80 * density)/2,20);
			}
		});
	}
	
	
	@Override
	public void onResume() {
		showdig.setVisibility(View.VISIBLE);
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Hidden on stop because the icon lives in the activity's action bar, not in this
		// fragment's view.
		showdig.setVisibility(View.GONE);
		super.onStop();
	}
	
	
	class UnbindTask extends BaseFragmentTask
	{
		private String terminalSn;
		private String terminalMac;
		
		public UnbindTask(String terminalSn, String terminalMac)
		{
			this.terminalSn = terminalSn;
			this.terminalMac = terminalMac;
		}
		
		@Override
		protected Integer doInBackground(Void... params)
		{
			// Stays -1 when unbind returns without throwing; a thrown YunmaoException supplies its
			// own error code instead.
			int resultCode = -1;
			try
			{
				// Runs on the task's background thread, where getActivity() is read and cast to
				// AppCompatActivity.
				ServerHelper.getInstance().unbind((AppCompatActivity) getActivity(), terminalSn, terminalMac);
			}catch (YunmaoException e)
			{
				return e.getErrorCode();
			}
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// Only -2 counts as success: it shows the success toast and finishes the host. Any
			// other code shows the error toast and leaves the screen open.
			if (result == -2)
			{
				Util.toaster(R.string.new_swm_jb_ok);
				getActivity().finish();
			}else
			{
				Util.toaster(R.string.new_swm_jb_error);
			}
		}
	}
}
