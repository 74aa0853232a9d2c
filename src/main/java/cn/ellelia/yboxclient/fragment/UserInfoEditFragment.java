/*
 * Lets the user edit a nickname, sex and avatar, then sends them to the server. The avatar comes
 * from one of three sources: a camera shot or gallery image, each passed through a 1:1 crop, or a
 * named built-in image from a grid. Each source sets the shared avatar and avatarType fields, and
 * updateUserInfo reads them when it builds the PostInfoTask. The task result goes to
 * UpdatePassHandler, which on success calls updateSuccess. That method stores the nickname and
 * avatar in preferences and then leaves the screen in a way that depends on the host activity and
 * the type argument.
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
import cn.ellelia.yboxclient.activity.MainTabActivity;
import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.HeadImageDialogFragment;
import cn.ellelia.yboxclient.dialog.ImagePostDialog;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.RoundNetworkImageView;

import java.io.FileNotFoundException;

public class UserInfoEditFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = UserInfoEditFragment.class.getSimpleName();
	/**
	 * Task callbacks post messages here rather than calling the fragment directly; the handler
	 * then routes a success to updateSuccess and shows a toast on failure.
	 */
	private UpdatePassHandler handler = new UpdatePassHandler(this);
	/**
	 * The request codes 1, 2 and 3 must stay distinct, because onActivityResult tells the camera,
	 * gallery and crop results apart only by these values.
	 */
	private static final int REQUEST_SELECT_PHOTO = 2;
	private static final int REQUEST_CORP_PHOTO = 3;
	private static final String PHOTO_NAME = "myself.jpg";
	private static final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * Only TYPE_MINEINFO is compared in this class: it pops the back stack on success, while any
	 * other type value, this one included, finishes the activity with RESULT_OK.
	 */
	public static final int TYPE_REGISTER = 4;
	public static final int TYPE_MINEINFO = 5;
	private Button confirmBtn;
	private RoundNetworkImageView userInfoIv;
	private EditText nickNameTv;
	/**
	 * Holds the MediaStore uri that takePhoto creates. onActivityResult reads it back for the
	 * crop, so it must survive until the camera returns.
	 */
	private Uri imagePath;
	private int type;
	private RadioGroup sexRdiao;
	private UserBean user;
	private ImagePostDialog dialog;
	private Activity ativity;
	/**
	 * This is "system" for a grid image or "custom" for a cropped photo, and it starts from the
	 * user's stored type. It is sent to the server together with avatar.
	 */
	private String avatarType;
	private String avatar;
	private UpdateListener listener;
	private InputMethodManager manager;

	public interface UpdateListener {
		/**
		 * 修改资料成功
		 */
		public void udapteUserInfo();
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept here because onCreateView casts it to AppCompatActivity to set the
		// action bar title, so the host must be an AppCompatActivity.
		ativity = activity;
		super.onAttach(activity);
	}

	/**
	 * Packs the user and the screen type into arguments, which onCreate reads back. The user may
	 * be null, and the view then shows the default image.
	 */
	public static UserInfoEditFragment newsIntance(UserBean user, int type) {
		UserInfoEditFragment fragment = new UserInfoEditFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", user);
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		user = bundle.getParcelable("user");
		type = bundle.getInt("type");
		// 点击让软键盘失去焦点
		manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity) ativity).getSupportActionBar().setTitle(Util.getString(R.string.userinfo_edit, ""));
		View view = inflater.inflate(R.layout.layout_userinfoedit, null);
		// 点击让软键盘失去焦点
		view.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch listener returns false in every case, so the touch is not consumed and
				// child views still get their events.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 隐藏软键盘
					if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
						manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
		userInfoIv = (RoundNetworkImageView) view.findViewById(R.id.user_info_image);
		userInfoIv.setOnClickListener(this);
		nickNameTv = (EditText) view.findViewById(R.id.userinfo_nickname_tv);
		sexRdiao = (RadioGroup) view.findViewById(R.id.radio_group_sex);
		confirmBtn = (Button) view.findViewById(R.id.userinfo_update_btn);
		confirmBtn.setOnClickListener(this);
		if (user != null) {
			avatar = user.getAvatar();
			if (Util.isEmpty(avatar)) {
				userInfoIv.setLocalImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.userinfo_default_image));
			} else {
				if (avatar.startsWith("http://")) {
					userInfoIv.setImageUrl(avatar, MyApplication.getInstance().getImageLoader());
				} else {
					userInfoIv.setLocalImageBitmap(Util.toRoundCorner(Helper.getInstance().getDrawableIdFromImageName(avatar)));
				}
			}
			avatarType = user.getAvatar_type();
			nickNameTv.setText(user.getNickName());
			// Any sex value other than exactly "male" checks the female button.
			sexRdiao.check(user.getSex().equals("male") ? R.id.radio_male : R.id.radio_female);
		} else {
			userInfoIv.setLocalImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.userinfo_default_image));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_image:
			showPhotoDialog();
			break;
		case R.id.userinfo_update_btn:
			updateUserInfo();
			break;
		}
	}

	private void updateUserInfo() {
		String nickName = nickNameTv.getText().toString();
		// An empty nickname stops the submit, shows a toast and moves focus back to the field, and
		// no task is created.
		if (TextUtils.isEmpty(nickName)) {
			Util.toaster(R.string.nickname_null);
			nickNameTv.requestFocus();
			return;
		}
		TaskDialogFragment dialog = TaskDialogFragment.newLoadingFragment("正在提交信息..", true);
		// The user id comes from preferences rather than the UserBean. If the key is absent, an
		// empty string is sent.
		String userId = PreferenceUtil.getString("user_key", "");
		// Any checked id other than radio_male gives "female", including -1 when nothing is
		// checked.
		String sex = sexRdiao.getCheckedRadioButtonId() == R.id.radio_male ? "male" : "female";
		BaseFragmentTask task = new PostInfoTask(userId, nickName, sex, avatarType, avatar);
		dialog.setTask(task);
		dialog.show(getFragmentManager(), TaskDialogFragment.TAG);
	}

	class PostInfoTask extends BaseFragmentTask {
		private String userId;
		private String nickName;
		private String sex;
		private String avatarType;
		private String avatar;

		public PostInfoTask(String userId, String nickName, String sex, String avatarType, String avatar) {
			super();
			this.userId = userId;
			this.nickName = nickName;
			this.sex = sex;
			this.avatarType = avatarType;
			this.avatar = avatar;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// If the server call returns without throwing, the result stays -1. Only a
			// YunmaoException supplies another code, which onPostExecute then maps to an outcome.
			int resultCode = -1;
			try {
				ServerHelper.getInstance().updateUserInfo(userId, nickName, sex, avatarType, avatar);
			} catch (YunmaoException e) {
				resultCode = e.getErrorCode();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A code of -2 counts as success, and 21003 shows its own message. Every other value,
			// including the -1 from a call that did not throw, sends the failure message.
			switch (result) {
			case -2:
				handler.sendEmptyMessage(UpdatePassHandler.MSG_UPDATE_SUCCESS);
				break;
			case 21003:
				Util.toaster(R.string.verifytask_21003);
				break;
			default:
				handler.sendEmptyMessage(UpdatePassHandler.MSG_UPDATE_FAIL);
				break;
			}
		}
	}

	private void showPhotoDialog() {
		// The dialog is kept in a field so the listener can dismiss it before it starts the chosen
		// action.
		dialog = new ImagePostDialog();
		dialog.setChoosePhotoListener(new MyChoosePhotoListener());
		dialog.show(getFragmentManager(), ImagePostDialog.TAG);
	}

	class MyChoosePhotoListener implements ImagePostDialog.ChoosePhotoListener {
		@Override
		public void choosePohoto(int position) {
			if (dialog != null && dialog.isVisible()) {
				dialog.dismiss();
			}
			// Position 0 opens the camera and 1 opens the built-in image grid. Any other position
			// opens the gallery.
			if (position == 0) {
				takePhoto();
			} else if (position == 1) {
				showImageGrid();
			} else {
				selectPhoto();
			}
		}
	}

	private void showImageGrid() {
		HeadImageDialogFragment dialog = new HeadImageDialogFragment();
		dialog.setCallBack(new HeadImageDialogFragment.HeadCallBack() {
			@Override
			public void setHeadImage(String imageName) {
				// An empty name leaves the current avatar unchanged. A non-empty name switches the
				// avatar to a "system" image and previews it at once.
				if (!TextUtils.isEmpty(imageName)) {
					avatarType = "system";
					avatar = imageName;
					userInfoIv.setLocalImageBitmap(Util.toRoundCorner(Helper.getInstance().getDrawableIdFromImageName(imageName)));
				}

			}
		});
		dialog.show(getFragmentManager(), HeadImageDialogFragment.TAG);
	}

	public void takePhoto() {
		if (Util.isSDcardAvailable()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues cv = new ContentValues();
			// An empty row is inserted into external MediaStore images to get a target uri, and
			// the camera is told to write its picture there.
			imagePath = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			Util.toaster(R.string.sdcard_unavailable);
		}
	}

	private static class UpdatePassHandler extends WeakHandler<UserInfoEditFragment> {
		public static final int MSG_UPDATE_SUCCESS = 10;
		public static final int MSG_UPDATE_FAIL = 11;

		public UpdatePassHandler(UserInfoEditFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_SUCCESS:
				getOwner().updateSuccess();
				break;
			case MSG_UPDATE_FAIL:
				Util.toaster(R.string.userinfo_update_wrong);
				break;
			}
		}
	}

	/**
	 * 修改资料成功
	 */
	public void updateSuccess() {
		// The preference values come from the current field and the avatar field, so they match
		// what was sent only if nothing changed while the task ran.
		PreferenceUtil.putString("nickName", nickNameTv.getText().toString());
		PreferenceUtil.putString("userAvatar", avatar);
		// The host activity must be a LoginOrEditActivity. When its issyzc flag is set, the screen
		// opens MainTabActivity and closes, and the listener is not called.
		if (((LoginOrEditActivity) getActivity()).issyzc) {
			Intent intent = new Intent(getActivity(), MainTabActivity.class);
			startActivity(intent);
			getActivity().finish();
		} else {
			if (listener != null) {
				listener.udapteUserInfo();
			}
			if (type == TYPE_MINEINFO) {
				getFragmentManager().popBackStack();
			} else {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}

	// 获取系统相册图片
	public void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_SELECT_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for all three requests, and every result is
		// still passed on to super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// The camera step uses the stored imagePath, not the result intent, to find the
				// picture it passes to the crop.
				startPhotoZoom(imagePath);
				break;
			case REQUEST_SELECT_PHOTO:
				if (data != null) {
					startPhotoZoom(data.getData());
				} else {
					Util.toaster(R.string.crop_image_empty);
				}
				break;
			case REQUEST_CORP_PHOTO:
				if (data != null) {
					setImageView(data);
				} else {
					Util.toaster(R.string.crop_image_empty);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 图片裁剪
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// The crop intent is an implicit action, so the result depends on whichever app on the
		// device handles it. The extras ask for a square crop at 200 by 200.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", true);

		// return-data为false时，不直接返回bitmap数据，图片以uri的方式保存
		intent.putExtra("return-data", false);

		// 宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// 裁剪图片输出width、height
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		// 裁剪结果输出路径
		intent.putExtra("output", Util.getFilePath(PHOTO_NAME, true));

		// The cropped result comes back under REQUEST_CORP_PHOTO, and setImageView reads it
		// through the uri in the returned intent.
		startActivityForResult(intent, REQUEST_CORP_PHOTO);
	}

	// 将进行剪裁后的图片显示到UI界面上
	private void setImageView(Intent data) {
		if (data != null) {
			// 返回的是图片uri
			Uri uri = data.getData();
			// A crop result with no uri shows the empty-image toast instead.
			if (uri == null) {
				Util.toaster(R.string.crop_image_empty);
				return;
			}
			LogUtil.i(TAG, uri.toString());
			try {
				// If decoding returns null, the preview, avatar and avatarType all keep their
				// previous values. A missing file only prints a stack trace.
				Bitmap bm = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
				if (bm != null) {
					userInfoIv.setLocalImageBitmap(Util.toRoundCorner(bm));
					// A cropped photo is marked "custom", and its content uri string is what gets
					// sent as the avatar.
					avatarType = "custom";
					// 获取图片路径文件
					avatar = uri.toString();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The listener is optional. updateSuccess calls it only on the non-issyzc path, just before it
	 * leaves the screen.
	 */
	public void setUpdateListener(UpdateListener listener) {
		this.listener = listener;
	}
}
