/*
 * Shows a weekly program guide: a list of programs flattened from the FrequencyBeans in the
 * "program" extra, next to a ViewPager of seven ListViews, one per weekday from Monday, with
 * today's tab titled "今天". Guide data comes from the "local_epg_guide" preference and is parsed
 * with Gson on a worker thread into a map from program id to day number (1–7) to entries.
 * MyHandler then dismisses the progress dialog and rebuilds the pages. Picking a program and
 * finishing the parse both go through refreshViewPager, which regenerates the pages and reselects
 * the day held in currentItem.
 */
package cn.ellelia.yboxclient.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.ProgramGuideDetailAdapter;
import cn.ellelia.yboxclient.adapter.ProgramGuideListAdapter;
import cn.ellelia.yboxclient.bean.FrequencyBean;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.bean.GuideDeserializer;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.dialog.ProgressDialog;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.views.TabPageIndicator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ProgramGuideActivity extends DrawerBaseActionBarActivity {
    private static final String TAG = ProgramGuideActivity.class.getSimpleName();
    private ListView programLv;
    private List<ProgramBean> programList;
    private ProgramGuideListAdapter programAdapter;
    private ProgramBean program;

    private GuideViewPageAdapter viewPageAdapter;
    private List<ListView> views;
    /**
     * Program id to day (1 = Monday … 7 = Sunday) to guide entries; null until the worker thread
     * assigns it, and read on the main thread after the handler message.
     */
    private Map<String, Map<Integer, ArrayList<GuideBean>>> guidesMap;
    private ViewPager viewPager;
    private TabPageIndicator indicator;
    /**
     * Seven page titles indexed from Monday at 0.
     */
    private String[] titles = new String[7];
    /**
     * Selected page index: today's index after initTitles, then whatever page the user picks, so a
     * rebuild returns to that day.
     */
    private int currentItem;

    private ProgressDialog dialog;
    private Handler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bar.setTitle("节目预告");
        setContentView(R.layout.layout_program_guide);

        List<FrequencyBean> freqList = getIntent().getParcelableArrayListExtra("program");

        // Order matters: titles set currentItem, initProgram sets program before
        // createViewByProgram reads it, and the parse started by initGuides usually ends after the
        // first build, which then runs with guidesMap still null.
        initTitles();
        initProgram(freqList);
        initGuides();

        programLv = (ListView) findViewById(R.id.program_list);
        programAdapter = new ProgramGuideListAdapter(this, programList);
        programLv.setAdapter(programAdapter);
        programLv.setOnItemClickListener(new OnProgramListItemClickLstener());

        viewPager = (ViewPager) findViewById(R.id.program_viewpager);
        createViewByProgram();

        viewPageAdapter = new GuideViewPageAdapter(views);
        viewPager.setAdapter(viewPageAdapter);

        indicator = (TabPageIndicator) findViewById(R.id.friend_indicator);
        indicator.setViewPager(viewPager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                currentItem = page;
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initTitles() {
        // DAY_OF_WEEK runs Sunday=1 … Saturday=7; subtracting 1 and mapping 0 to 7 gives Monday=1
        // … Sunday=7. E.g. Wednesday: 4-1=3, so index 2 is "今天" and currentItem=2.
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (week == 0) {
            week = 7;
        }

        for (int i = 0; i < titles.length; i++) {
            if (i + 1 == week) {
                titles[i] = "今天";
                currentItem = i;
            } else {
                // Other days get "周" plus the weekday character, e.g. i=0 gives "周一".
                titles[i] = String.format("%s%s", "周", getWeekStr(i + 1));
            }
        }
    }

    /**
     * Maps 1–7 to the Monday-first weekday character; any other value yields an empty string.
     */
    private String getWeekStr(int week) {
        String str = "";
        switch (week) {
            case 1:
                str = "一";
                break;
            case 2:
                str = "二";
                break;
            case 3:
                str = "三";
                break;
            case 4:
                str = "四";
                break;
            case 5:
                str = "五";
                break;
            case 6:
                str = "六";
                break;
            case 7:
                str = "日";
                break;
        }
        return str;
    }

    private void initGuides() {
        final String guidesResult = PreferenceUtil.getString("local_epg_guide", "");
        // With nothing stored, no dialog or parse happens and guidesMap stays null, so pages are
        // built without guide lists.
        if (!TextUtils.isEmpty(guidesResult)) {

            dialog = new ProgressDialog(this, "正在加载节目列表", true);
            dialog.show();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    LogUtil.i(TAG, guidesResult);
                    TypeToken<Map<String, Map<Integer, ArrayList<GuideBean>>>> list =
                            new TypeToken<Map<String, Map<Integer, ArrayList<GuideBean>>>>() {
                            };
                    GuideDeserializer deserializer = new GuideDeserializer();
                    // The deserializer is registered for exactly the nested map type, so Gson
                    // hands it the whole document.
                    Gson gson = new GsonBuilder().registerTypeAdapter(list.getType(), deserializer).create();
                    guidesMap = gson.fromJson(guidesResult, list.getType());

                    // An empty message only signals that guidesMap is ready; MyHandler does the UI
                    // work.
                    Message msg = Message.obtain(handler);
                    msg.sendToTarget();

                }
            }).start();

        }
    }

    /**
     * Concatenates each frequency's programs in order and selects the first, so at least one
     * program is required or get(0) throws.
     */
    private void initProgram(List<FrequencyBean> freqList) {
        programList = new ArrayList<ProgramBean>();
        for (FrequencyBean freq : freqList) {
            programList.addAll(freq.getProgramList());
        }

        program = programList.get(0);
    }

    private void refreshViewPager() {
        createViewByProgram();
        // Setting null then the same adapter makes the pager drop and re-instantiate every page
        // from the rebuilt views.
        viewPager.setAdapter(null);
        viewPager.setAdapter(viewPageAdapter);
        indicator.setCurrentItem(currentItem);
    }

    private void createViewByProgram() {

        if (views == null) {
            views = new ArrayList<ListView>();
        } else {
            // Clearing rather than replacing keeps the list object GuideViewPageAdapter holds, so
            // it sees the new views.
            views.clear();
        }

        /*
         * 取7天的节目刊
         */
        for (int i = 0; i < titles.length; i++) {
            // For day i the program's guide list is set to day i+1; if guidesMap has no entry for
            // this program the list is left as it was, and with no guide data at all it is
            // cleared.
            if (guidesMap != null && guidesMap.size() > 0) {
                Map<Integer, ArrayList<GuideBean>> guides = guidesMap.get(program.getProgramId());
                if (guides != null && guides.size() > 0) {
                    // Logging is skipped if the map has no list for day i+1.
                    if (guides.get(i + 1) != null) {
                        for (GuideBean item : guides.get(i + 1)) {
                            LogUtil.e("institem 星期" + (i + 1), item.getGuideName() + item.getGuideStartTime());
                        }
                    }
                    program.setGuideList(guides.get(i + 1));
                }
            } else {
                program.setGuideList(null);
            }

            ListView listview = new ListView(this);
            ViewGroup.LayoutParams parmas =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listview.setLayoutParams(parmas);
            listview.setDivider(new ColorDrawable(getResources().getColor(R.color.program_guide_divider)));
            listview.setDividerHeight(1);
            // A transparent cache colour hint keeps the list background from turning opaque while
            // scrolling.
            listview.setCacheColorHint(Color.parseColor("#00000000"));

            // Each adapter gets the program together with its day number i+1.
            ProgramGuideDetailAdapter adapter = new ProgramGuideDetailAdapter(this, program, i + 1);
            listview.setAdapter(adapter);
            views.add(listview);
        }
    }

    class GuideViewPageAdapter extends PagerAdapter {
        private List<ListView> views;

        public GuideViewPageAdapter(List<ListView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // Always seven pages, matching the seven ListViews createViewByProgram adds.
            return titles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as gone whenever the adapter is refreshed.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The ListView itself is the page key, which isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }
    }

    class OnProgramListItemClickLstener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes programList directly because the list adapter was built on the same
            // list.
            program = programList.get(position);
            programAdapter.setPosition(position);
            refreshViewPager();
        }
    }

    /**
     * Created in a field initializer, so it is tied to the main thread and does the UI work once
     * the worker thread has filled guidesMap.
     */
    static class MyHandler extends WeakHandler<ProgramGuideActivity> {

        public MyHandler(ProgramGuideActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The dialog is dismissed only if it exists and is still showing, then the pages are
            // rebuilt with the parsed guides.
            if (getOwner().dialog != null && getOwner().dialog.isShowing()) {
                getOwner().dialog.dismiss();
            }
            getOwner().refreshViewPager();
        }

    }
}
