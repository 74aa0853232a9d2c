/*
 * Binds a list of CommentBean objects to comment rows, one row per bean. Each row shows an avatar,
 * a nickname, a relative time, and either text or an audio button, with a nested list of replies
 * below it. A fromSource of 0 marks a plain comment that has a reply icon. A fromSource of 1 marks
 * a news follow-up, which opens a detail activity when it has a URL. The adapter is also the audio
 * listener for its own rows and for every nested reply adapter, so all of them share one current
 * audio view and URL.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.HomeImggeViewActivity;
import cn.ellelia.yboxclient.bean.CommentBean;
import cn.ellelia.yboxclient.face.AudioPlayListener;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.AudioImageView;
import cn.ellelia.yboxclient.views.MyListView;
import cn.ellelia.yboxclient.views.RoundNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 评论列表适配器
 */
public class CommentListAdapter extends BaseAdapter implements AudioPlayListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * A shallow clone of the caller's list, so later adds or removes on the caller's list are not
     * seen until setCommentList is called; the beans themselves are shared.
     */
    private ArrayList<CommentBean> commentList;
    /**
     * Called directly from the avatar click handler with the clicked view and its bean;
     * replyListener below is called from the reply icon.
     */
    private replyMoreListener listener;
    private ReplyListener replyListener;

    public interface replyMoreListener {
        public void replyMore(View v, CommentBean bean);
    }

    /**
     * 回复评论的回调
     */
    public interface ReplyListener {
        public void ReplyComment(CommentBean bean);
    }

    // 当前播放的AudioView和Url
    private AudioImageView currentAudio;
    /**
     * Starts as an empty string rather than null, so the equalsIgnoreCase check in getView can run
     * before anything has played.
     */
    private String currentPlayUrl = "";

    public CommentListAdapter(Context context, ArrayList<CommentBean> commentList, replyMoreListener listener, ReplyListener replyListener) {
        super();
        this.context = context;
        // The list passed in must not be null, because clone is called on it.
        this.commentList = (ArrayList<CommentBean>) commentList.clone();
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
        this.replyListener = replyListener;
    }

    /**
     * 更新数据源
     */
    public void setCommentList(ArrayList<CommentBean> commentList) {
        this.commentList = (ArrayList<CommentBean>) commentList.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Guards against a null list, although both the constructor and setCommentList always
        // assign a clone.
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public CommentBean getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Views are inflated only when no recycled view is offered; otherwise the cached
            // ViewHolder from the tag is reused, so every branch below must reset what an earlier
            // row may have set.
            convertView = inflater.inflate(R.layout.layout_comment_item, null);
            holder = new ViewHolder();

            holder.headImageIv = (RoundNetworkImageView) convertView.findViewById(R.id.user_image);
            holder.nickNameTv = (TextView) convertView.findViewById(R.id.nickName_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.content_text_tv);
            holder.replyLv = (MyListView) convertView.findViewById(R.id.comment_replys_lv);
            holder.audioBtn = (AudioImageView) convertView.findViewById(R.id.content_audio_ib);
            holder.durationTv = (TextView) convertView.findViewById(R.id.content_audio_duration_tv);
            holder.commenttime = (TextView) convertView.findViewById(R.id.commenttime);
            holder.more = (TextView) convertView.findViewById(R.id.more);
            holder.recoment = (ImageView) convertView.findViewById(R.id.comment_recoment);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Final so the click listeners created below capture this row's bean rather than whatever
        // the recycled view showed before.
        final CommentBean bean = getItem(position);
        String avatar = bean.getAvatar();
        holder.headImageIv.setDefaultImageResId(R.drawable.userinfo_default_image);
        if (Util.isEmpty(avatar)) {
            // 默认图片
            holder.headImageIv.setLocalImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.userinfo_default_image));
        } else if (avatar.startsWith("http://")) {
            // 显示网络头像
            holder.headImageIv.setImageUrl(avatar, MyApplication.getInstance().getImageLoader());
        } else {
            // 显示自己的头像
            holder.headImageIv.setLocalImageBitmap(Util.toRoundCorner(Helper.getInstance()
                    .getDrawableIdFromImageName(avatar)));
        }
        holder.headImageIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.replyMore(v, bean);
            }
        });

        // 评论时间
        holder.commenttime.setText(getCommentTime(bean.getTime()));

        // 区分是评论还是新闻跟帖
        if (bean.getFromSource() == 0) {
            // 评论
            holder.more.setVisibility(View.GONE);
            holder.recoment.setVisibility(View.VISIBLE);
            holder.contentTv.setTextColor(context.getResources().getColor(R.color.black));
            // Clears any news click listener that a recycled view may still carry; if fromSource
            // is neither 0 nor 1, neither branch runs and the row keeps the recycled state.
            convertView.setOnClickListener(null);
        } else if (bean.getFromSource() == 1) {
            // 新闻
            holder.more.setVisibility(View.VISIBLE);
            holder.recoment.setVisibility(View.GONE);
            holder.contentTv.setTextColor(context.getResources().getColor(R.color.app_color));
            // A news row without a URL hides the "more" label and drops the click listener, so
            // only news rows with a URL can open the detail page.
            if (!TextUtils.isEmpty(bean.getUrl())) {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The URL is checked again at click time. The extra is the URL, then "?",
                        // then either the stored cookie or nothing, so a link outside the server
                        // gets just a trailing "?".
                        if (!TextUtils.isEmpty(bean.getUrl())) {
                            // 查看新闻详情
                            Intent intent = new Intent(context, HomeImggeViewActivity.class);
                            // The session cookie goes only to the app's own server.
                            intent.putExtra("url", String.format("%s?%s", bean.getUrl(), bean.getUrl().startsWith(
                                    context.getString(R.string.server_url)) ? PreferenceUtil.getString("Set-Cookie", "") : ""));
                            intent.putExtra("title", bean.getTitle());
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                holder.more.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            }
        }


        // Attached on every bind, but the icon is visible only for plain comments.
        holder.recoment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 点击回复
                replyListener.ReplyComment(bean);
            }
        });


        String nickName = bean.getNickName();
        // The literal string "null" counts as a missing name, so both it and an empty name show
        // the tourist label.
        if (TextUtils.isEmpty(nickName) || nickName.equalsIgnoreCase("null")) {
            holder.nickNameTv.setText(Util.getString(R.string.comment_tourist, ""));
        } else {
            holder.nickNameTv.setText(bean.getNickName());
        }

        String type = bean.getType();
        // A type must be present, since equals is called on it; any type other than "text" or
        // "audio" leaves the visibility of the recycled row unchanged.
        if (type.equals("text")) {
            // 文本
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.audioBtn.setVisibility(View.GONE);
            holder.durationTv.setVisibility(View.GONE);
        } else if (type.equals("audio")) {
            holder.contentTv.setVisibility(View.GONE);
            holder.audioBtn.setVisibility(View.VISIBLE);

            // For audio items, the content field holds the clip URL; the text view still receives
            // it at the end but stays hidden.
            holder.audioBtn.setUrl(bean.getContent());
            holder.audioBtn.setAudioPlayListener(this);
            holder.durationTv.setVisibility(View.VISIBLE);
            String duration = bean.getDuration();
            // A duration of "12" is shown as 12"; if the duration is missing, the text set by an
            // earlier row stays in the view.
            if (!TextUtils.isEmpty(duration) && !duration.equalsIgnoreCase("null")) {
                holder.durationTv.setText(String.format("%s\"", bean.getDuration()));
            }

            // Restores the animation on a recycled row. If this row's URL matches the clip now
            // playing, and the current view is playing but not animating, the animation starts.
            // Otherwise it is stopped, so a reused view does not keep another clip's animation.
            if (currentAudio != null) {
                boolean urlEqual = currentPlayUrl.equalsIgnoreCase(holder.audioBtn.getUrl());
                if (urlEqual && currentAudio.isPlaying() && !currentAudio.isAudioAnimating()) {
                    holder.audioBtn.startAudioAnim();
                } else {
                    holder.audioBtn.stopAudioAnim();
                }
            }
        }
        holder.contentTv.setText(bean.getContent());


        // A fresh reply adapter is made on each bind, and this adapter is passed as its audio
        // listener, so a reply clip and a comment clip cannot play at the same time.
        CommentReplysAdapter adapter = new CommentReplysAdapter(context, bean.getReplys(), this);
        holder.replyLv.setAdapter(adapter);

        return convertView;
    }

    /**
     * 格式化跟帖时间或评论时间
     * 超过5天的时间格式为:yyyy-MM-dd
     */
    private String getCommentTime(String commtime) {
        // The time string must be epoch milliseconds, or parseLong throws. For example, a gap of
        // 2.5 days gives "2天前", 3 hours 20 minutes gives "3小时前", and 40 seconds gives "1分钟前". A
        // future time makes the difference negative and also ends at "1分钟前".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 评论时间
        long ctime = Long.parseLong(commtime);
        // 当前手机系统时间
        long system_time = new Date().getTime();
        // 相差的毫秒
        long diff = system_time - ctime;

        long msecond = 1000;
        long minute = msecond * 60;
        long hour = minute * 60;
        long day = hour * 24;
        long days_between = diff / day;
        String time = null;
        // A gap of exactly 5 whole days still shows "5天前"; the date appears only from day 6 on.
        if (days_between > 5) {// 大于5天的显示具体日期
            time = sdf.format(new Date(ctime));
        } else if (days_between >= 1) {
            // 具体时间间隔几天
            time = days_between + "天前";
        } else {
            diff = diff % day;
            long hours_between = diff / hour;
            if (hours_between >= 1) {
                // 间隔多少小时
                time = hours_between + "小时前";
            } else {
                diff = diff % hour;
                long minute_between = diff / minute;
                if (minute_between >= 1) {
                    // 间隔多少分钟
                    time = minute_between + "分钟前";
                } else {
                    time = "1分钟前";
                }
            }

        }
        return time;

    }

    private class ViewHolder {
        private RoundNetworkImageView headImageIv;
        private TextView nickNameTv;
        private TextView contentTv;
        private MyListView replyLv;
        private AudioImageView audioBtn;
        private TextView durationTv;
        private TextView commenttime, more;
        private ImageView recoment;
    }

    @Override
    public void playAudio(AudioImageView onclickAudio) {
        // The previous clip is closed only when its URL differs from the clicked one, so clicking
        // the same clip again leaves its playback to the view itself.
        if (currentAudio != null) {
            if (!currentAudio.getUrl().equalsIgnoreCase(onclickAudio.getUrl())) {
                currentAudio.closePlay();
            }
        }
        currentAudio = onclickAudio;
        currentPlayUrl = currentAudio != null ? currentAudio.getUrl() : "";
    }

    @Override
    public String currentAudioUrl() {
        // Exposes the shared playback state, so audio views in this list and in the nested reply
        // lists can compare against it.
        return currentPlayUrl;
    }

    @Override
    public AudioImageView currentAudioView() {
        return currentAudio;
    }

}
