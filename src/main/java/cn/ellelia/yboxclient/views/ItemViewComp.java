/*
 * A grid cell that inflates the program item layout and shows a program's logo, its current or
 * next guide title and a play-state icon. setProgramBean stores the program, fills the views
 * through initData and starts a repeating task every 30 seconds on the view's own executor.
 * Detaching shuts that executor down and clears the task handle. The next setProgramBean, or a
 * reattach with a program already set, creates a new executor and schedules again.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.ProgramGridAdapter;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.utils.Util;

import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ItemViewComp extends LinearLayout  {

	private ImageView cmmbicon, playBtn;
	private ImageView programLocalIcon;
	private NetworkImageView programIcon;
	private TextView programGuide;
	private LayoutInflater inflater;
	private Context context;

	private ProgramBean mProgramBean;
	private ProgramBean currentProgram;
	/**
	 * Each view owns its own pool of two threads, shut down when the view is detached.
	 */
	private ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(2);
	/**
	 * The handle is cancelled before each reschedule; null means this view holds no scheduled
	 * task.
	 */
	private ScheduledFuture<?> refreshTask;

	public ItemViewComp(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this view itself, and initView must run after this call so
		// findViewById can find the inflated children.
		inflater.inflate(R.layout.grid_item_program, ItemViewComp.this);
		initView();
	}

	private void initView() {
		programIcon = (NetworkImageView) findViewById(R.id.program_icon);
		programGuide = (TextView) findViewById(R.id.program_detail);
		playBtn = (ImageView) findViewById(R.id.program_state);
		cmmbicon = (ImageView) findViewById(R.id.cmmbicon);
		programLocalIcon = (ImageView) findViewById(R.id.program_icon_local_iv);
	}
	
	public void setProgramBean(ProgramBean bean, ProgramBean current){
		mProgramBean = bean;
		currentProgram = current;
		
		initData();
		// Each call replaces the repeating task on the executor, so calling
		// setProgramBean again does not add tasks.
		startRafaceTask();
	}

	private void initData() {
		// The guide refresh runs before the current and next guide indexes are read below.
		mProgramBean.refreshGuideByNow();

		String programLogo = mProgramBean.getLogo();
		programIcon.setDefaultImageResId(R.drawable.program_icon_default);
		if (!Util.isEmpty(programLogo)) {
			if (programLogo.startsWith("http://")) {
				programIcon.setVisibility(View.VISIBLE);
				programIcon.setImageUrl(programLogo, MyApplication.getInstance().getImageLoader());
				programLocalIcon.setVisibility(View.GONE);
			} else {
				// 本地图片
				InputStream inStream = ProgramGridAdapter.class.getResourceAsStream("/assets/program/"
						+ programLogo);
				// If the asset is not found, the default local icon is shown.
				programIcon.setVisibility(View.GONE);
				programLocalIcon.setVisibility(View.VISIBLE);
				if (inStream != null) {
					programLocalIcon.setImageBitmap(BitmapFactory.decodeStream(inStream));
					try {
						inStream.close();
					} catch (IOException e) {
					}
				} else {
					programLocalIcon.setImageResource(R.drawable.program_icon_default);
				}
			}
		} else {
			programIcon.setVisibility(View.GONE);
			programLocalIcon.setVisibility(View.VISIBLE);
			programLocalIcon.setImageResource(R.drawable.program_icon_default);
		}

		List<GuideBean> guideList = mProgramBean.getGuideList();
		// A null guide list counts as empty, so the program name is shown.
		int guideSize = guideList == null ? 0 : guideList.size();
		int currentIndex = mProgramBean.getCurrentGuideIndex();
		int nextIndex = mProgramBean.getNextGuideIndex();

		programGuide.setGravity(Gravity.CENTER_HORIZONTAL);
		// Title priority: the current guide, then the next guide (left-aligned inside a formatted
		// string), then the program name.
		if (guideSize > 0 && (currentIndex >= 0 || nextIndex >= 0)) {
			if (currentIndex >= 0 && currentIndex < guideSize) {
				// 当前时间的节目
				GuideBean guide = guideList.get(currentIndex);
				programGuide.setText(guide.getGuideName());
			} else if (nextIndex >= 0 && nextIndex < guideSize) {
				// 节目还没开始
				programGuide.setGravity(Gravity.LEFT);
				GuideBean guide = guideList.get(nextIndex);
				programGuide.setText(context.getString(R.string.guide_next_title, guide.getGuideName()));
			}
			programGuide.setSelected(true);
		} else {
			programGuide.setText(mProgramBean.getName());
		}
		// Programs with iptv 1 always show the play icon and hide the CMMB badge; the others ask
		// ApHelper whether the program can be switched to.
		if (mProgramBean.getIptv() == 1) {
			playBtn.setImageResource(R.drawable.program_play);
			cmmbicon.setVisibility(View.GONE);
		} else {
			boolean isPlayable = ApHelper.getInstance().getSwitchState(mProgramBean) == ApHelper.StatusState.SWITCHABLE;
			if (isPlayable) {
				playBtn.setImageResource(R.drawable.program_play);
			} else {
				playBtn.setImageResource(R.drawable.play_can_not_switch);
			}
			cmmbicon.setVisibility(View.VISIBLE);
		}
	}

	private void startRafaceTask(){
		if (refreshTask != null) {
			// cancel(false) lets a run already in progress finish rather than interrupting it.
			refreshTask.cancel(false);
		}
		// After a detach has shut the executor down, it cannot accept tasks, so a new pool is
		// created.
		if (scheduleTaskExecutor.isShutdown()) {
			scheduleTaskExecutor = Executors.newScheduledThreadPool(2);
		}
		// The initial delay of 0 runs the task at once, then every 30 seconds.
		refreshTask = scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				getProgrameById();
			}
		}, 0, 30, TimeUnit.SECONDS);
	}

	private ProgramBean getProgrameById() {
		return null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// refreshTask is null after a detach, so a reattached view that already has a program
		// resumes its schedule.
		if (mProgramBean != null && refreshTask == null) {
			startRafaceTask();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// shutdownNow interrupts running work and drops pending runs; clearing refreshTask lets
		// the attach check above restart the task.
		scheduleTaskExecutor.shutdownNow();
		refreshTask = null;
	}
	
	private void refraceView(ProgramBean bean){
		programIcon.setVisibility(View.VISIBLE);
		programIcon.setImageUrl(bean.getLogo(),MyApplication.getInstance().getImageLoader());
		programLocalIcon.setVisibility(View.GONE);
	}
}
