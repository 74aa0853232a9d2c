/*
 * Adapts a program-guide list for a ListView, highlighting the entry that is on now and offering a
 * preview button on it. The clock time is captured as HH:mm text when the adapter is built and on
 * every setList call. isCurr compares that text with the HH:mm part of each entry's start and end
 * times. Clicking the preview icon loads the entry's short description URL into the WebView passed
 * in and shows it together with the close icon.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.GuideBean;
import cn.ellelia.yboxclient.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AdvanceAdapter extends BaseAdapter {

    /**
     * Current time as zero-padded HH:mm text. Because the width is fixed, plain string comparison
     * orders it like clock time. It is refreshed only in the constructor and in setList.
     */
    private String currtime = "";
    private LayoutInflater mInflater;
    private ArrayList<GuideBean> list;
    private WebView webview;
    private Activity cxt;

    public AdvanceAdapter(Activity cxt, WebView webView, ImageView close_webview) {
        super();
        mInflater = cxt.getLayoutInflater();
        list = new ArrayList<GuideBean>();
        this.cxt = cxt;
        this.close_webview = close_webview;
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        currtime = format.format(new Date());
        this.webview = webView;
    }

    public void setList(ArrayList<GuideBean> data) {
        if (data != null) {
            // Keeps a shallow copy, so later changes to the caller's list don't reach the rows
            // until setList is called again.
            this.list = (ArrayList<GuideBean>) data.clone();
            notifyDataSetChanged();
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            currtime = format.format(new Date());
        }
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView starttime;
        public TextView name;
        public TextView curr;
        public ImageView img;
        public ImageView yugao;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.program_advance_item, null);
            viewHolder.starttime = (TextView) convertView.findViewById(R.id.guide_start_time_tv);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.guide_line_iv);
            viewHolder.yugao = (ImageView) convertView.findViewById(R.id.yugao);
            viewHolder.name = (TextView) convertView.findViewById(R.id.program_guide_name_tv);
            viewHolder.curr = (TextView) convertView.findViewById(R.id.program_guide_curr);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GuideBean bean = list.get(position);
        String starttime = bean.getGuideStartTime();
        // Keeps the five characters at indexes 11 to 15, the HH:mm part, when the text is longer
        // than 11; shorter values are shown unchanged.
        if (starttime.length() > 11) {
            starttime = starttime.substring(11, 16);
        }
        viewHolder.starttime.setText(starttime);
        viewHolder.name.setText(bean.getGuideName());
        // Both branches set every color, background, text and visibility, because convertView may
        // be a recycled row left in the other state.
        if (isCurr(bean, position)) {
            viewHolder.starttime.setTextColor(cxt.getResources().getColor(R.color.program_advance_now));
            viewHolder.name.setTextColor(cxt.getResources().getColor(R.color.program_advance_now));
            viewHolder.curr.setTextColor(cxt.getResources().getColor(R.color.program_advance_now));
            viewHolder.img.setBackgroundResource(R.drawable.program_guide_line_now);
            viewHolder.curr.setText(cxt.getResources().getString(R.string.program_advance_now));
            if (!Util.isEmpty(bean.getShortDescUrl())) {
                viewHolder.yugao.setVisibility(View.VISIBLE);
            } else {
                viewHolder.yugao.setVisibility(View.GONE);
            }
        } else {
            viewHolder.starttime.setTextColor(cxt.getResources().getColor(R.color.program_advance_now_no));
            viewHolder.name.setTextColor(cxt.getResources().getColor(R.color.program_advance_now_no));
            viewHolder.curr.setTextColor(cxt.getResources().getColor(R.color.program_advance_now_no));
            viewHolder.img.setBackgroundResource(R.drawable.program_guide_line);
            viewHolder.curr.setText("");
            viewHolder.yugao.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind, so a recycled row opens the URL of the entry it
        // now shows.
        viewHolder.yugao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webview.loadUrl(bean.getShortDescUrl());
                webview.setVisibility(View.VISIBLE);
                close_webview.setVisibility(View.VISIBLE);
            }
        });
        return convertView;
    }

    /**
     * Decides whether an entry covers currtime, excluding its start and including its end. With an
     * end time, start 14:00, end 15:00 and now 14:30, it returns true. Without an end time, the
     * next entry's start serves as the end.
     */
    private boolean isCurr(GuideBean bean, int position) {
        boolean flg = false;
        if (bean.getGuideEndTime() != null) {
            if (currtime.compareTo(bean.getGuideStartTime().substring(11, 16)) > 0
                    && currtime.compareTo(bean.getGuideEndTime().substring(11, 16)) <= 0) {
                return true;
            }
            return false;
        } else {
            if (position < list.size() - 1) {
                GuideBean nBean = list.get(position + 1);
                if (currtime.compareTo(bean.getGuideStartTime().substring(11, 16)) > 0
                        && currtime.compareTo(nBean.getGuideStartTime().substring(11, 16)) <= 0) {
                    return true;

                }
            } else {
                // The last entry wraps past midnight. It is current when now is after its start,
                // or at or before the first entry's start: last start 23:00, first start 06:00 and
                // now 02:00 gives true.
                GuideBean nBean = list.get(0);
                if (currtime.compareTo(bean.getGuideStartTime().substring(11, 16)) > 0
                        || currtime.compareTo(nBean.getGuideStartTime().substring(11, 16)) <= 0) {
                    return true;
                }
            }
        }
        return flg;
    }

    /**
     * Close icon shown next to the WebView when a preview opens; it is assigned in the
     * constructor.
     */
    private ImageView close_webview;
}
