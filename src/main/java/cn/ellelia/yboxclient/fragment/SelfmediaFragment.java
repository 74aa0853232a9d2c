/*
 * Hosts a self-media player screen with two child fragments: a player in the video area and a
 * message panel showing the current program. Both are added in onCreateView, and the player is
 * removed again in onDestroyView. Playback goes through playProgram, which onStart calls with the
 * program from the arguments. On a non-wifi connection it first shows a shared confirm dialog and
 * requests the video address only after the user accepts. The flags wifiDia and isjx are shared by
 * playProgram and wifiConnectFalse: wifiDia stops a second prompt while one is pending, and isjx,
 * once set by accepting, skips every later network prompt.
 */
package cn.ellelia.yboxclient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.dialog.CustomDialogFragment;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.IDialogService;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.task.RequestForIptvAdTask;
import cn.ellelia.yboxclient.utils.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
*自媒体
**/
public class SelfmediaFragment extends Fragment{
	private View view;
	
	/**
	 * The program that was current before the last playProgram call, or the requested program
	 * itself when nothing was current yet.
	 */
	private ProgramBean oldProgram;
	
	private List<ProgramBean> mProgramList;
	private ProgramBean currentProgram;
	private SelfmediaMsgFragment selfmediaMsgFragment;
	
	/**
	 * Stays null until setFreqList is called, so getFreqList can return null.
	 */
	private ArrayList<FrequencyBean> freqList=null;
	
	private Activity attatchedActivity;
	private boolean isFull = false;//是否全屏
	private long startTvTime = 0;
	private CustomDialogFragment dia;//断网监测
	private boolean wifiDia=false;//wifi 监测
	private boolean isjx = false;//无网情况下点击继续时，wifi正常时不进行切换，跳过网络监测
	
	public void setStartTime(long statTime){
		this.startTvTime = statTime ;
	}

	/**
	 * mProgramList must be an ArrayList or null, because it is cast before going into the bundle;
	 * any other List implementation throws ClassCastException here.
	 */
	public static SelfmediaFragment newsIntance(List<ProgramBean> mProgramList,
			ProgramBean program) {
		SelfmediaFragment selfmediaFragment = new SelfmediaFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("program", program);
		bundle.putParcelableArrayList("mProgramList", (ArrayList<? extends Parcelable>) mProgramList);
		selfmediaFragment.setArguments(bundle);
		return selfmediaFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attatchedActivity = activity ;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle!=null) {
			 currentProgram = bundle.getParcelable("program");
	 		 // The list is read from the host activity's intent extra under the same key, not from
	 		 // this bundle, so it stays null when that intent lacks the extra.
	 		 mProgramList = getActivity().getIntent().getParcelableArrayListExtra("mProgramList");
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.fragment_self_media, container, false);
		 //初始化自媒体mediaplayer fragment
		 attachMediaFragment();
		 // One dialog instance per view is reused by playProgram and wifiConnectFalse, and each of
		 // them swaps in its own click handler before showing it.
		 dia = CustomDialogFragment.newInstance(getResources().getString(R.string.wifi_error_title), getResources().getString(R.string.wifi_error_msg),
				 getResources().getString(R.string.wifi_error_ok), getResources().getString(R.string.wifi_error_canel), false);
		 
		//初始化自媒体消息fragment
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft  = fm.beginTransaction();
		// The message fragment starts with the program from the arguments; setCommentProgram
		// updates it later.
		selfmediaMsgFragment = SelfmediaMsgFragment.newIntance(currentProgram);
		ft.add(R.id.media_msg, selfmediaMsgFragment);  
		// commitAllowingStateLoss lets the add go through even after the state has been saved, at
		// the cost of the change being lost on a restore.
		ft.commitAllowingStateLoss();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so returning to the screen requests the current program again
		// and, if the non-wifi prompt was answered without continuing, asks again.
		playProgram(currentProgram, true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		//清除子FragmentManager的引用
		 try {
	            // Clears the support Fragment's private child manager field after detaching, so a
	            // later attach builds a new child manager instead of reusing one bound to the old
	            // host. If the field is missing or cannot be set, detaching fails with a
	            // RuntimeException.
	            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	            childFragmentManager.setAccessible(true);
	            childFragmentManager.set(this, null);
	        } catch (NoSuchFieldException e) {
	            throw new RuntimeException(e);
	        } catch (IllegalAccessException e) {
	            throw new RuntimeException(e);
	        }
	}
	
	@Override
	public void onDestroyView() {
		// Removes the player child before the view goes away; the next onCreateView adds a fresh
		// one.
		dettachMediaFragment();
		super.onDestroyView();
	}
	
	public void ref(ProgramBean cprogram){
			setCommentProgram();
		}
	
	//初始化播放器fragment
	private void attachMediaFragment() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft  = fm.beginTransaction();
		// isFull is never set to true in this class, so the last argument is always true here.
		SelfmediaPlayerFragment fragment = SelfmediaPlayerFragment.newInstance(false, null, null, null, !isFull);
		ft.add(R.id.video_layout, fragment);
		ft.commitAllowingStateLoss();
	}
	private void dettachMediaFragment(){
		// The player was added without a tag, so it is found by container id; if it is already
		// gone, nothing is removed.
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_layout);
		if (fragment != null) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();
		}
	}
	
	protected List<FrequencyBean> getFreqList() {
		return freqList;
	}

	protected void setFreqList(ArrayList<FrequencyBean> freqList) {
		this.freqList = freqList;
	}
	
	protected List<ProgramBean> getProgramList() {
		return mProgramList;
	}
	/**
	 * The prompt appears only when checkNetwork reports true, the shared dialog is not already on
	 * screen and the user has not chosen to continue. The player is paused only if it is visible
	 * and a MediaPlayerFragment.
	 */
	protected void wifiConnectFalse() {
		if (HttpHelper.checkNetwork(getActivity()) && !dia.isVisible() && !isjx) {
			
			if (!wifiDia && !isjx) {
				// Set before showing so repeated calls raise at most one prompt; only answering
				// the play prompt clears it.
				wifiDia = true ;
				Fragment fragment =  getChildFragmentManager().findFragmentById(R.id.video_layout);
				if ( fragment != null && fragment.isVisible()) {
					if (fragment instanceof MediaPlayerFragment) {
						((MediaPlayerFragment)fragment).pausePlay();
					}
				}
				
				dia.setDialogService(new IDialogService() {
					
					@Override
					public void onClick(DialogFragment dialog, int actionId) {
						switch (actionId) {
						// Declining keeps the player paused and leaves wifiDia true. Because
						// playProgram also needs wifiDia false to show its prompt, neither path
						// raises a prompt after this.
						case R.id.dialog_click_negitive:
							//取消
							break;

						case R.id.dialog_click_positive:
							//确定
							isjx = true;
							Fragment fragment = getChildFragmentManager().findFragmentById(R.id.video_layout);
							if ( fragment != null && fragment.isVisible()) {
								if (fragment instanceof MediaPlayerFragment) {
									((MediaPlayerFragment)fragment).restartPlay();
								}
							}
							break;
						}
					}
					
					@Override
					public View getDialogView() {
						return null;
					}
				});
				dia.show(getActivity().getSupportFragmentManager(), CustomDialogFragment.TAG);
				
				
			}
			
		}
	}
	
	/**
	 * 播放指定的节目
	 */
	public void playProgram(final ProgramBean program,final boolean byUser) {
		// When currentProgram is null, oldProgram becomes the requested program itself.
		if (currentProgram != null) {
			oldProgram = currentProgram;
		}else {
			oldProgram = program;
		}
		currentProgram = program;
		// A null program is still stored as current but starts no request.
		if (program != null) {
			//非wifi状态下播放视频的逻辑
			if (!MyApplication.getInstance().iswifi && !isjx) {
				//在请求之前弹出对话框提示非wifi状态下播放视频，选择后进行请求 
				if (!wifiDia) {
					// Cleared when this prompt is answered, so later non-wifi calls ask again
					// unless the user has already chosen to continue.
					wifiDia = true ;
					
					dia.setDialogService(new IDialogService() {
						
						@Override
						public void onClick(DialogFragment fragment, int actionId) {
							// Any answer clears wifiDia so a later call can prompt again; only the
							// positive id also sets isjx and starts the request.
							wifiDia = false;
							switch (actionId) {
							case R.id.dialog_click_positive:
								isjx = true;
								// The task needs the host as an AppCompatActivity, so the cast
								// fails for any other host.
								final RequestForIptvAdTask task = new RequestForIptvAdTask((AppCompatActivity) attatchedActivity, getChildFragmentManager(),
										program, true);
								// When byUser is true, the task is handed to a loading dialog
								// shown in the parent's fragment manager rather than executed
								// here; otherwise it runs directly with no progress dialog.
								if(byUser){
									TaskDialogFragment loadingFragment = TaskDialogFragment.newLoadingFragment(Util
											.getString(R.string.video_url_requesting, ""), true);
									loadingFragment.setTask(task);
									loadingFragment.show(getFragmentManager(), TaskDialogFragment.TAG);
								}else{
									task.execute();
								}
								break;
							default:
								break;
							}
						}
						
						@Override
						public View getDialogView() {
							return null;
						}
					});
					dia.show(getActivity().getSupportFragmentManager(), CustomDialogFragment.TAG);
				}
			}else {
				
			//是wifi状态下的操作，直接进行播放
			final RequestForIptvAdTask task = new RequestForIptvAdTask((AppCompatActivity) attatchedActivity, getChildFragmentManager(),
						program, true);
				if(byUser){
					TaskDialogFragment loadingFragment = TaskDialogFragment.newLoadingFragment(Util
							.getString(R.string.video_url_requesting, ""), true);
					loadingFragment.setTask(task);
					loadingFragment.show(getFragmentManager(), TaskDialogFragment.TAG);
				}else{
					task.execute();
				}
			}
		}
	}
	
	/**
	 * Does nothing before onCreateView has created the message fragment.
	 */
	private void setCommentProgram() {
		if (selfmediaMsgFragment != null) {
			selfmediaMsgFragment.setProgramBean(currentProgram);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
