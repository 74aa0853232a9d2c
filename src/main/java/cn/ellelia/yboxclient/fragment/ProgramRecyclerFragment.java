/*
 * Shows one navigation tab as a two-column program grid with an optional auto-scrolling ad
 * carousel and a branch strip above it. Programs are first read from the local database in
 * onCreateView, then reloaded on a single-thread executor when onResume finds them overdue or the
 * user pulls to refresh; the worker hands results to the main thread through the handler as
 * PROGRAM_OK. Ads work the same way: cached rows show at once, a background thread syncs them with
 * the server, and ADS_OK rebuilds the header, while a looping thread posts ADS_LOOP to advance
 * pages. With navtype "-1" the fragment only shows the first entry of a passed frequency list,
 * with no ads, branches or network reload.
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.AllProgramActivity;
import cn.ellelia.yboxclient.activity.HomeImggeViewActivity;
import cn.ellelia.yboxclient.adapter.RecyclerViewAdapter;
import cn.ellelia.yboxclient.bean.AdsBean;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.db.HomeAdsDao;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.Cache;
import cn.ellelia.yboxclient.utils.IptvJsonUtil;
import cn.ellelia.yboxclient.utils.TabsJsonUtil;
import cn.ellelia.yboxclient.views.ChildViewPager;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("HandlerLeak")
public class ProgramRecyclerFragment extends Fragment {
	/**
	 * Message codes handled by the handler built in onCreate; background threads send them so that
	 * all view changes run on the main thread.
	 */
	private static final int ADS_OK = 3;
	private static final int ADS_LOOP = 4;
	private static final int PROGRAM_OK = 5;
	private String navtype, navid;
	private View view, head, branchView;
	private RecyclerViewAdapter recyclerAdapter;
	private TabHomeFragment mainFragment;
	private Handler handler;
	private SwipeRefreshLayout swipeRefreshLayout;
	private List<FrequencyBean> freqList;
	private RecyclerView mRecyclerView;
	private ChildViewPager viewPager;
	private LinearLayout dotContainer;
	private TextView ads_text;
	private List<View> pageViews;
	private ImageView[] imageViews;
	private GuidePageAdapter adapter;
	private float density;
	private IptvJsonUtil iptvJsonUtil;
	private TabsJsonUtil tabsJsonUtil;
	/**
	 * A single worker thread, so pull-to-refresh and resume reloads queue up and run one after
	 * another, never in parallel.
	 */
	ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
	private List<AdsBean> adsList = new ArrayList<AdsBean>();
	private HomeAdsDao homeAdsDao;
	/**
	 * isLoading skips a second ad download while one runs; isLoop keeps the carousel thread alive
	 * until onDestroy; isNeedStop makes the carousel skip one tick after a page is selected; isHd
	 * is true while the pager is dragged or settling.
	 */
	private boolean isLoading = false, isLoop = false, isNeedStop = false, isHd = false;
	private List<ProgramBean> programList;
	/**
	 * Branch names in map key order; the strip is shown only when there are at least two.
	 */
	private List<String> branchList = new ArrayList<String>();

	public static ProgramRecyclerFragment newIntance(String navid, String navtype) {
		ProgramRecyclerFragment fragmentFirst = new ProgramRecyclerFragment();
		Bundle args = new Bundle();
		args.putString("navtype", navtype);
		args.putString("navid", navid);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	/**
	 * navtype "-1" selects frequency-list mode; no navid is put in the bundle, so onCreate reads
	 * it as null.
	 */
	public static ProgramRecyclerFragment newIntance(ArrayList<FrequencyBean> freqList) {
		ProgramRecyclerFragment fragmentFirst = new ProgramRecyclerFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("freqList", freqList);
		args.putString("navtype", "-1");
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeAdsDao = new HomeAdsDao();
		iptvJsonUtil = new IptvJsonUtil();
		tabsJsonUtil = new TabsJsonUtil();
		Bundle bundle = getArguments();
		if (bundle != null) {
			freqList = bundle.getParcelableArrayList("freqList");
			navtype = bundle.getString("navtype");
			navid = bundle.getString("navid");
		}
		DisplayMetrics scale = getResources().getDisplayMetrics();
		density = scale.density;
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so the worker threads below can hand work back here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == ADS_OK) {
					if (adsList.size() == 0) {
						recyclerAdapter.setNullHead();
					} else {
						intAdsView();
						recyclerAdapter.setHead(head);
					}
				} else if (msg.what == ADS_LOOP) {
					// With n ads the pager holds n + 2 pages and real ads sit at 1..n. For 3 ads,
					// page 3 jumps straight to page 1 without animation; any other page animates
					// forward, and onPageSelected handles landing on a padding page.
					if (viewPager.getCurrentItem() == adsList.size()) {
						viewPager.setCurrentItem(1, false);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				} else if (msg.what == PROGRAM_OK) {
					// Runs after initIptvData has replaced programList and branchList on the
					// worker thread, so the strip is rebuilt before the grid gets the new list.
					swipeRefreshLayout.setRefreshing(false);
					initBranchView();
					recyclerAdapter.setProgramList(programList);
				}
			}

		};

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.program_recycler, container, false);
		// Normal tab: the adapter gets the ads header and the branch row as extra full-width
		// items.
		if (!"-1".equals(navtype)) {
			head = inflater.inflate(R.layout.ads_header, container, false);
			branchView = inflater.inflate(R.layout.branch_view, container, false);
			viewPager = (ChildViewPager) head.findViewById(R.id.tabhome_viewpager);
			dotContainer = (LinearLayout) head.findViewById(R.id.tabhome_dot_container);
			ads_text = (TextView) head.findViewById(R.id.ads_text);

			swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
			swipeRefreshLayout.setColorScheme(R.color.app_color, R.color.app_green);
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					initIptvData();
				}
			});
			mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
			mRecyclerView.setLayoutManager(manager);
			recyclerAdapter = new RecyclerViewAdapter(getActivity(), programList, head, branchView, density, navtype,
					navid);
			if (mainFragment != null) {
				recyclerAdapter.setParentFragment(mainFragment);
			}
			mRecyclerView.setAdapter(recyclerAdapter);
			// Header and branch rows span both columns; each program cell takes one.
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

				@Override
				public int getSpanSize(int position) {
					return (recyclerAdapter.isHead(position) || recyclerAdapter.isBranch(position)) ? manager
							.getSpanCount() : 1;
				}
			});
			// The list is chosen by key: "wemedialist" (or any navtype "3", where it may be null)
			// is used alone, "enable_branch_false" is used as one flat list, and otherwise each
			// key is a branch whose programs are joined in key order. For keys A with 2 programs
			// and B with 3, branchList is [A, B] and programList holds 5 programs.
			Map<String, List<ProgramBean>> map = iptvJsonUtil.getDbProgrameMap(navtype, navid);
			if (map.get("wemedialist") != null || "3".equals(navtype)) {
				programList = map.get("wemedialist");
			}else if (map.get("enable_branch_false")!=null) {
				programList=map.get("enable_branch_false");
			}
			 else {
				branchList = new ArrayList<String>();
				programList = new ArrayList<ProgramBean>();
				for (String key : map.keySet()) {
					branchList.add(key);
					programList.addAll(map.get(key));
				}
			}
			initBranchView();
			recyclerAdapter.setProgramList(programList);
			// Must follow the adapter setup, since homeAds may call setNullHead or build the
			// header at once.
			homeAds();//home ads
		} else {
			// In frequency-list mode pull-to-refresh loads nothing and only hides the spinner.
			swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
			swipeRefreshLayout.setColorScheme(R.color.app_color);
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					swipeRefreshLayout.setRefreshing(false);
				}
			});

			mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
			mRecyclerView.setLayoutManager(manager);
			recyclerAdapter = new RecyclerViewAdapter(getActivity(), programList, null, null, density, navtype, navid);
			if (mainFragment != null) {
				recyclerAdapter.setParentFragment(mainFragment);
			}
			mRecyclerView.setAdapter(recyclerAdapter);
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

				@Override
				public int getSpanSize(int position) {
					return (recyclerAdapter.isHead(position) || recyclerAdapter.isBranch(position)) ? manager
							.getSpanCount() : 1;
				}
			});

			// Only the programs of the first frequency entry are shown; an empty or null list
			// leaves the adapter with its initial list.
			if (freqList != null && freqList.size() > 0) {
				recyclerAdapter.setProgramList(freqList.get(0).getProgramList());
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on each resume. The spinner is placed to end 24 dp from the top so it shows
		// before any swipe; in "-1" mode it is turned off again at once, because that mode has
		// nothing to reload.
		if (tabsJsonUtil.isOverdue(navtype, navid)) {
			swipeRefreshLayout.setProgressViewOffset(false, 0,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
									.getDisplayMetrics()));
			swipeRefreshLayout.setRefreshing(true);
			if ("-1".equals(navtype)) {
				swipeRefreshLayout.setRefreshing(false);
			}else {
				initIptvData();
			}
		}
	}

	// set branch
	private void initBranchView() {
		// One branch or none removes the branch row from the adapter by passing null.
		if (branchList.size() > 1) {
			if (branchView != null) {
				HorizontalScrollView brachliscroll = (HorizontalScrollView) branchView.findViewById(R.id.brachliscroll);
				// Clearing the scroll view first keeps repeated calls, one per reload, from
				// stacking several strips.
				brachliscroll.removeAllViews();
				LinearLayout brachli = new LinearLayout(getActivity());
				brachli.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams liLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				liLayout.gravity = Gravity.RIGHT;
				brachli.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				brachliscroll.addView(brachli, liLayout);
				brachli.removeAllViews();
				for (int i = 0; i < branchList.size(); i++) {
					TextView txView = new TextView(getActivity());
					txView.setTextColor(getActivity().getResources().getColor(R.color.app_integrin_text_color));
					txView.setText(branchList.get(i));
					txView.setPadding(10, 0, 10, 0);
					txView.setTextSize(13);
					brachli.addView(txView);

					// Thin separators go between labels, never after the last one.
					if (i < branchList.size() - 1) {
						LinearLayout line = new LinearLayout(getActivity());
						line.setLayoutParams(new LinearLayout.LayoutParams(1, 20));
						line.setBackgroundColor(getActivity().getResources().getColor(R.color.app_integrin_line_color));
						brachli.addView(line);
					}
					// Copy of the loop index for the click listener, since an anonymous class can
					// only capture effectively final locals.
					final int currIndex = i;
					txView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), AllProgramActivity.class);
							// The tapped label's index travels as currindex, together with every
							// branch name and the whole joined program list.
							intent.putStringArrayListExtra("branchlist", (ArrayList<String>) branchList);
							intent.putParcelableArrayListExtra("programlist", (ArrayList<ProgramBean>) programList);
							intent.putExtra("currindex", currIndex);
							getActivity().startActivity(intent);
						}
					});
				}
			}
			recyclerAdapter.setBranch(branchView);
		} else {
			recyclerAdapter.setBranch(null);
		}

	}

	/**
	 * Reloads from the network on the executor thread; it writes programList and branchList there,
	 * and the handler reads them on the main thread after PROGRAM_OK.
	 */
	private void initIptvData() {

		scheduleTaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, List<ProgramBean>> map = new IptvJsonUtil().getProgrameList(
						(AppCompatActivity) getActivity(), navtype, navid);
				if (map.get("wemedialist") != null || "3".equals(navtype)) {
					programList = map.get("wemedialist");
				}else if (map.get("enable_branch_false")!=null) {
					programList=map.get("enable_branch_false");
				}
				 else {
					branchList = new ArrayList<String>();
					programList = new ArrayList<ProgramBean>();
					for (String key : map.keySet()) {
						branchList.add(key);
						programList.addAll(map.get(key));
					}
				}
				// Only a non-empty result updates the UI through the handler. An empty or null
				// result keeps the old list and just stops the spinner, and that call is posted to
				// the main thread.
				if (programList != null && programList.size() > 0) {
					handler.sendEmptyMessage(PROGRAM_OK);// set data
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(false);
						}
					});
				}
			}
		});
	}

	/**
	 * Cached ads appear right away. The background thread then syncs with the server, but sends
	 * ADS_OK only when the cache had no ads, so server changes made while cached ads are shown
	 * appear on a later call.
	 */
	private void homeAds() {
		getHomeAds();
		if (adsList.size() != 0) {
			intAdsView();
		} else {
			recyclerAdapter.setNullHead();
		}

		new Thread() {
			public void run() {
				// If another download is running, this thread skips its own and only rechecks the
				// cache.
				if (!isLoading) {
					isLoading = true;
					loadAndSaveAds();
					isLoading = false;
				}
				// Skipped once the fragment is detached, since getActivity then returns null.
				if (getActivity() != null && adsList.size() == 0) {
					getHomeAds();
					handler.sendEmptyMessage(ADS_OK);
				}
			};
		}.start();
	}

	/**
	 * Every 3000 ms this sends ADS_LOOP, unless the user is dragging (isHd) or a page was just
	 * selected (isNeedStop); the latter case clears the flag and waits one more cycle. The thread
	 * ends when isLoop turns false.
	 */
	public void setViewPageLoop() {
		new Thread(new Runnable() {
			public void run() {
				while (isLoop) {
					if (!isNeedStop && !isHd) {
						handler.sendEmptyMessage(ADS_LOOP);
					} else {
						isNeedStop = false;
					}
					SystemClock.sleep(3000);
				}
			}
		}).start();
	}

	// Pages are padded with a copy of the last ad in front and of the first ad at the end, for endless looping
	private void intAdsView() {
		// For ads A, B and C the pages are [C, A, B, C, A] with three dots, and the pager starts
		// on page 1, the first real A.
		pageViews = new ArrayList<View>();
		imageViews = new ImageView[adsList.size()];
		adapter = new GuidePageAdapter();
		for (int i = 0; i < adsList.size(); i++) {
			if (i == 0) {
				AdsBean ads1 = adsList.get(adsList.size() - 1);
				NetworkImageView imageView1 = new NetworkImageView(getActivity());
				imageView1.setScaleType(ScaleType.FIT_XY);
				String imageUrl1 = ads1.getImgUrl();
				if (TextUtils.isEmpty(imageUrl1)) {
					imageView1.setImageResource(R.drawable.home_image_default);
				} else {
					imageView1.setImageUrl(imageUrl1, MyApplication.getInstance().getImageLoader());
				}
				imageView1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				pageViews.add(imageView1);
			}
			AdsBean ads = adsList.get(i);
			NetworkImageView imageView = new NetworkImageView(getActivity());
			imageView.setScaleType(ScaleType.FIT_XY);
			String imageUrl = ads.getImgUrl();
			if (TextUtils.isEmpty(imageUrl)) {
				imageView.setImageResource(R.drawable.home_image_default);
			} else {
				imageView.setImageUrl(imageUrl, MyApplication.getInstance().getImageLoader());
			}
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			pageViews.add(imageView);
			if (i == adsList.size() - 1) {
				AdsBean ads1 = adsList.get(0);
				NetworkImageView imageView1 = new NetworkImageView(getActivity());
				imageView1.setScaleType(ScaleType.FIT_XY);
				String imageUrl1 = ads1.getImgUrl();
				if (TextUtils.isEmpty(imageUrl1)) {
					imageView1.setImageResource(R.drawable.home_image_default);
				} else {
					imageView1.setImageUrl(imageUrl1, MyApplication.getInstance().getImageLoader());
				}
				imageView1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				pageViews.add(imageView1);
			}

			// Dots are 15 by 15 pixels, 30 pixels apart; the first starts focused to match page 1.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 0, 0, 0);
			ImageView dotIv = new ImageView(getActivity());
			dotIv.setLayoutParams(new LayoutParams(15, 15));
			if (i == 0) {
				dotIv.setImageResource(R.drawable.page_indicator_focused);
			} else {
				dotIv.setImageResource(R.drawable.page_indicator_unfocused);
			}
			imageViews[i] = dotIv;

			dotContainer.addView(dotIv, params);
		}
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		viewPager.setCurrentItem(1, false);
		// Guards against starting a second loop thread when the header is rebuilt after ADS_OK.
		if (!isLoop) {
			isLoop = true;
			setViewPageLoop();
		}
		if (adsList.size() > 0) {
			ads_text.setText(adsList.get(0).getSubTitle());
		}
	}

	/**
	 * Serves the prepared pageViews; POSITION_NONE makes the pager drop and rebuild every page on
	 * a data change.
	 */
	private class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews == null ? 0 : pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
			if (position == adsList.size() - 1) {
				((ViewPager) container).removeView(pageViews.get(position + 1));
			}
		};

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = pageViews.get(position);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adsList != null && position < adsList.size() + 1) {
						AdsBean bean = adsList.get(position - 1);
						// Link type "1" does nothing, "3" plays a stream and "2" opens the ad's
						// url with its title in HomeImggeViewActivity. For "3", a program in
						// programList with the same IPTV url replaces the newly built bean, and
						// the whole list goes to mainFragment.playProgram.
						if ("1".equals(bean.getLinkType())) {
						} else if ("3".equals(bean.getLinkType())) {
							if (!"".equals(bean.getTvUrl())) {
								ProgramBean pbean = new ProgramBean();
								pbean.setIptv(1);
								pbean.setIpTvUrl(bean.getUrl());
								if (programList != null) {
									for (int i = 0; i < programList.size(); i++) {
										if (pbean.getIpTvUrl().equals(programList.get(i).getIpTvUrl())) {
											pbean = programList.get(i);
											break;
										}
									}
								}
								mainFragment.playProgram(programList, pbean, navtype, navid, true);
							}
						} else if ("2".equals(bean.getLinkType()) && !TextUtils.isEmpty(bean.getUrl())) {
							Intent intent = new Intent(getActivity(), HomeImggeViewActivity.class);
							intent.putExtra("url", bean.getUrl());
							intent.putExtra("title", bean.getTitle());
							startActivity(intent);
						}
					}
				}
			});
			((ViewPager) container).addView(view);
			return view;
		}
	}

	private class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// While the carousel moves, pull-to-refresh is disabled so a horizontal drag can't
			// start a reload.
			enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
			isHd = state != ViewPager.SCROLL_STATE_IDLE;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Landing on a padding page jumps silently to its real twin. With 3 ads, page 4 (copy
			// of A) becomes page 1 and page 0 (copy of C) becomes page 3; the dot at position - 1
			// is then focused and its subtitle shown.
			if (position == imageViews.length + 1) {
				viewPager.setCurrentItem(1, false);
				position = 1;
			}
			if (position == 0) {
				viewPager.setCurrentItem(imageViews.length, false);
				position = adsList.size();
			}
			for (int i = 0; i < imageViews.length; i++) {
				if (i == position - 1) {
					imageViews[i].setImageResource(R.drawable.page_indicator_focused);
				} else {
					imageViews[i].setImageResource(R.drawable.page_indicator_unfocused);
				}
			}
			ads_text.setText(adsList.get(position - 1).getSubTitle());
			// Makes the auto-advance skip its next tick so a manual swipe is not followed at once
			// by an automatic one.
			isNeedStop = true;
		}
	}

	protected void enableDisableSwipeRefresh(boolean enable) {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(enable);
		}
	}

	/**
	 * Replaces the whole adsList field with the stored "type_home" rows for this navid.
	 */
	private void getHomeAds() {
		adsList = homeAdsDao.queryAllAdsBean("type_home", navid);
	}

	/**
	 * The local adsList shadows the field. Each server ad is tagged with navid and upserted, then
	 * stored rows not in the server list, compared with contains, are deleted along with their
	 * cached image. An empty server reply leaves the database unchanged.
	 */
	private void loadAndSaveAds() {
		List<AdsBean> adsList = new ArrayList<>();
		adsList = ServerHelper.getInstance().qryAds((AppCompatActivity) getActivity(), navid);
		if (adsList.size() > 0) {
			for (AdsBean adsBean : adsList) {
				adsBean.setNavid(navid);
				homeAdsDao.insertOrUpdate(adsBean);
			}
			List<AdsBean> dbList = homeAdsDao.queryAllAdsBean("type_home", navid);
			for (AdsBean dateBean : dbList) {
				if (!adsList.contains(dateBean)) {
					homeAdsDao.deleteAdsBean(dateBean);
					deleteAdsFile(dateBean);
				}
			}

		}
	}

	/**
	 * Does nothing when the fragment is detached, since Cache needs the activity.
	 */
	private void deleteAdsFile(AdsBean bean) {
		if (getActivity() != null) {
			new Cache(getActivity()).deleteAds(bean.getImgUrl());
		}
	}

	/**
	 * A null or empty list clears the grid by passing null; otherwise the first entry's programs
	 * are shown.
	 */
	protected void setFreqList(List<FrequencyBean> list) {
		this.freqList = list;
		boolean hasData = freqList != null && freqList.size() > 0;
		recyclerAdapter.setProgramList(hasData ? freqList.get(0).getProgramList() : null);
	}

	protected void refreshCurrentProgram(ProgramBean program) {
		recyclerAdapter.setCurrentProgram(program);
		recyclerAdapter.notifyDataSetChanged();
	}

	public void setIpTvs(List<ProgramBean> ipTvList) {
	}

	/**
	 * May run before or after onCreateView; if the adapter already exists it is wired here,
	 * otherwise onCreateView does it. The argument must be a TabHomeFragment or the cast fails.
	 */
	protected void setMainFragment(Fragment mainFragment) {
		this.mainFragment = (TabHomeFragment) mainFragment;
		if (recyclerAdapter != null) {
			recyclerAdapter.setParentFragment(this.mainFragment);
		}
	}

	/**
	 * Needs onCreateView to have run, since recyclerAdapter is created there.
	 */
	protected void notifyDataSetChanged() {
		recyclerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the carousel thread leave its loop after its current sleep.
		isLoop = false;
	}
}
