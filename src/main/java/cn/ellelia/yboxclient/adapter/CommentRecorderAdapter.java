/*
 * Lists one user's comments, where every row shows the same UserBean's avatar, nickname, sex and
 * level next to that comment's text or audio and its time. Data comes in through the constructor
 * or setComments, which replace the user and the list together and refresh the view. As with
 * CommentListAdapter, the adapter registers itself as each audio button's AudioPlayListener. It
 * remembers the clip being played so that only one plays at a time, and getView uses it to restore
 * the playing animation on the matching row.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.CommentBean;
import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.face.AudioPlayListener;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.AudioImageView;
import cn.ellelia.yboxclient.views.RoundNetworkImageView;

import java.util.List;

/**
 * 点评播放列表
 */
public class CommentRecorderAdapter extends BaseAdapter implements AudioPlayListener {
    private List<CommentBean> comments;
    private LayoutInflater inflater;
    /**
     * A single user shared by all rows; getView reads its fields on every bind, so it must not be
     * null while the list has items.
     */
    private UserBean user;
    private Context context;
    // 当前播放的AudioView和Url
    private AudioImageView currentAudio;
    private String currentPlayUrl = "";

    public CommentRecorderAdapter(UserBean user, List<CommentBean> comments, Context context) {
        super();
        this.user = user;
        // The list is stored as given, not copied, so the caller's later changes show up the next
        // time rows are bound.
        this.comments = comments;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 更新数据源
     *
     * @param user
     * @param comments
     */
    public void setComments(UserBean user, List<CommentBean> comments) {
        this.user = user;
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public CommentBean getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = inflater.inflate(R.layout.layout_commenrecorder_item, null);
            holder.userImageIv = (RoundNetworkImageView) convertView.findViewById(R.id.friend_image_iv);
            holder.sexTv = (TextView) convertView.findViewById(R.id.friend_sex_tv);
            holder.gradeTv = (TextView) convertView.findViewById(R.id.friend_grade_tv);
            holder.nickNameTv = (TextView) convertView.findViewById(R.id.friend_nickname_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.commment_content_tv);
            holder.sendTimeTv = (TextView) convertView.findViewById(R.id.comment_sendtime_tv);
            holder.audioBtn = (AudioImageView) convertView.findViewById(R.id.recorder_audio_ib);
            holder.durationTv = (TextView) convertView.findViewById(R.id.recorder_audio_duration_tv);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        final CommentBean comment = getItem(position);

        String avatar = user.getAvatar();
        holder.userImageIv.setDefaultImageResId(R.drawable.userinfo_default_image);
        if (Util.isEmpty(avatar)) {
            // 默认图片
            holder.userImageIv.setLocalImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.userinfo_default_image));
        } else if (avatar.startsWith("http://")) {
            // 显示网络头像
            holder.userImageIv.setImageUrl(avatar, MyApplication.getInstance().getImageLoader());
        } else {
            // 显示自己的头像
            holder.userImageIv.setLocalImageBitmap(Util.toRoundCorner(Helper.getInstance()
                    .getDrawableIdFromImageName(avatar)));
        }
        holder.nickNameTv.setText(user.getNickName());
        // Only an exact "male" shows 男; any other value, including a different letter case, shows
        // 女.
        holder.sexTv.setText(user.getSex().equals("male") ? "男" : "女");
        // The level gets a "V" prefix, so level 3 shows as "V3".
        holder.gradeTv.setText("V" + user.getLevel());

        // Only "text" counts as text; every other type, including unknown ones, is shown as an
        // audio row.
        if (comment.getType().equals("text")) {
            // 文本
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText(comment.getContent());
            holder.audioBtn.setVisibility(View.GONE);
            holder.durationTv.setVisibility(View.GONE);
        } else {
            // The placeholder voice label is written but hidden straight away.
            holder.contentTv.setText(Util.getString(R.string.voice, ""));
            holder.contentTv.setVisibility(View.GONE);
            holder.audioBtn.setVisibility(View.VISIBLE);

            holder.audioBtn.setUrl(comment.getContent());
            holder.audioBtn.setAudioPlayListener(this);
            holder.durationTv.setVisibility(View.VISIBLE);
            String duration = comment.getDuration();
            if (!TextUtils.isEmpty(duration) && !duration.equalsIgnoreCase("null")) {
                // A duration of "8" is shown as 8"; an empty or "null" duration leaves the text
                // view unchanged.
                holder.durationTv.setText(String.format("%s\"", comment.getDuration()));
            }
            // Restores the playing animation only on the row whose URL matches the tracked clip,
            // and only when it is playing and not already animating; other rows are stopped.
            if (currentAudio != null) {
                boolean urlEqual = currentPlayUrl.equalsIgnoreCase(holder.audioBtn.getUrl());
                if (urlEqual && currentAudio.isPlaying() && !currentAudio.isAudioAnimating()) {
                    holder.audioBtn.startAudioAnim();
                } else {
                    holder.audioBtn.stopAudioAnim();
                }
            }
        }

        // The time string is shown as it is, with no relative formatting.
        holder.sendTimeTv.setText(comment.getTime());

        return convertView;
    }

    class viewHolder {
        private RoundNetworkImageView userImageIv;
        private TextView nickNameTv;
        private TextView contentTv;
        private TextView sendTimeTv;
        private AudioImageView audioBtn;
        private TextView durationTv;
        private TextView sexTv;
        private TextView gradeTv;
    }

    @Override
    public void playAudio(AudioImageView onclickAudio) {
        // Closes the previous clip when the new one has a different URL (ignoring case), then
        // tracks the new view; a null argument resets the URL to "".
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
        return currentPlayUrl;
    }

    @Override
    public AudioImageView currentAudioView() {
        return currentAudio;
    }

}
