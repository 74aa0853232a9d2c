/*
 * Shows the signed-in user's avatar, sex icon and nickname, and routes taps to editing screens or
 * to logout. The user comes from the "user" argument. Without one, updateUserInfo runs
 * GetFriendInfoTask behind a loading dialog, and MyHandler receives the result as message -2,
 * stores it and calls refreshView. Taps on the avatar or the info row open UserInfoEditFragment,
 * which calls udapteUserInfo back after an edit. The password row opens UpdatePasswordFragment,
 * and both screens replace R.id.login_content and go on the back stack.
 */
package cn.ellelia.yboxclient.fragment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.GetFriendInfoTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.RoundNetworkImageView;

public class MineInfoFragment extends Fragment implements View.OnClickListener,UserInfoEditFragment.UpdateListener {
	private RoundNetworkImageView userIv;
	private ImageView userSexIv;
	private TextView nameTv;
	private LinearLayout updatePassLL;
	private Button logoutBtn;
	/**
	 * Holds this fragment weakly and receives the loaded user from GetFriendInfoTask.
	 */
	private Handler handler=new MyHandler(this);
	private UserBean user;
	private LinearLayout updateInfoLL;
	
	/**
	 * Arguments are set only for a non-null user, so a null user leaves the user field null in
	 * onCreate and makes refreshView load it.
	 */
	public static MineInfoFragment newsIntance(UserBean user){
		MineInfoFragment fragment=new MineInfoFragment();
		if(user!=null){
			Bundle bundle=new Bundle();
			bundle.putParcelable("user", user);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if(bundle!=null)
			user = getArguments().getParcelable("user");
	}
	
	@Override
	public void onResume() {
		getActivity().setTitle(getResources().getString(R.string.user_info));
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.layout_mine_info, null);
		userIv=(RoundNetworkImageView) view.findViewById(R.id.user_avatar_iv);
		userSexIv=(ImageView) view.findViewById(R.id.user_sex_iv);
		nameTv=(TextView) view.findViewById(R.id.user_name_tv);
		updatePassLL=(LinearLayout) view.findViewById(R.id.update_password_ll);
		updatePassLL.setOnClickListener(this);
		updateInfoLL=(LinearLayout) view.findViewById(R.id.update_mine_info_ll);
		updateInfoLL.setOnClickListener(this);
		logoutBtn=(Button) view.findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(this);
		userIv.setOnClickListener(this);
		refreshView();
		return view;
	}
	
	private void refreshView(){
		if(user!=null){
			String avatar=user.getAvatar();
			// Saves the avatar value to preferences under "userAvatar" on every refresh.
			PreferenceUtil.putString("userAvatar", avatar);
			userIv.setDefaultImageResId(R.drawable.userinfo_default_image);
			if(Util.isEmpty(avatar)){
				userIv.setLocalImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.userinfo_default_image));
			}else if(avatar.startsWith("http://")){
				userIv.setImageUrl(avatar, MyApplication.getInstance().getImageLoader());
			}else{
				userIv.setLocalImageBitmap(Util.toRoundCorner(Helper.getInstance().getDrawableIdFromImageName(avatar)));
			}
			
			// Any sex value other than "male" shows the female icon.
			userSexIv.setImageResource(user.getSex().equals("male")?R.drawable.male:R.drawable.female);
			nameTv.setText(user.getNickName());
		}else{
			// Without a user, the fields keep their layout defaults until the task's message
			// arrives and refreshView runs again.
			updateUserInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_avatar_iv:
			updateInfo();
			break;
		case R.id.update_password_ll:
			updatePassword();
			break;
		case R.id.update_mine_info_ll:
			updateInfo();
			break;
		case R.id.logout_btn:
			logout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Blanks the stored user_key, then finishes with RESULT_OK so the starting activity receives
	 * the result.
	 */
	private void logout(){
		PreferenceUtil.putString("user_key", "");
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}
	
	private void updatePassword(){
		UpdatePasswordFragment fragment=new UpdatePasswordFragment();
		FragmentTransaction ft=getFragmentManager().beginTransaction();
		ft.replace(R.id.login_content, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	private void updateInfo(){
		FragmentTransaction ft=getFragmentManager().beginTransaction();
		UserInfoEditFragment fragment=UserInfoEditFragment.newsIntance(user,UserInfoEditFragment.TYPE_MINEINFO);
		fragment.setUpdateListener(this);
		ft.replace(R.id.login_content, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	static class MyHandler extends WeakHandler<MineInfoFragment> {
		
		public MyHandler(MineInfoFragment owner) {
			super(owner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// -2 is the only message this handler acts on, and it expects msg.obj to be a
			// UserBean.
			case -2:
				String userId=PreferenceUtil.getString("user_key", "");
				// The weak owner may already be gone; nothing is refreshed then.
				MineInfoFragment owner=getOwner();
				if(owner==null)
					break;
				owner.user=(UserBean)msg.obj;
				// The id comes from the stored user_key rather than from the loaded bean.
				owner.user.setUserId(userId);
				owner.refreshView();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void udapteUserInfo() {
		updateUserInfo();
		getActivity().setResult(Activity.RESULT_OK);
	}
	
	private void updateUserInfo(){
		TaskDialogFragment dialog=TaskDialogFragment.newLoadingFragment("正在加载个人信息", true);
		// Both task arguments are the stored user_key, and the result comes back through handler
		// as message -2.
		GetFriendInfoTask task=new GetFriendInfoTask(PreferenceUtil.getString("user_key", ""),PreferenceUtil.getString("user_key", ""), handler, getActivity());
		dialog.setTask(task);
		dialog.show(getFragmentManager(), TaskDialogFragment.TAG);
	}
	
}
