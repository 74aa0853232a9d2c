/*
 * Binds the replies under one comment to the reply item layout, with an avatar, nickname and
 * either text or an audio button. It keeps no playback state of its own. Audio buttons are given
 * the AudioPlayListener passed in, and the animation state of each row is read back from that
 * listener's current view and URL. That is how one playing clip stays in sync with the parent
 * comment list. Tapping an avatar opens the login screen only when no one is logged in.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
import cn.ellelia.yboxclient.bean.CommentBean;
import cn.ellelia.yboxclient.face.AudioPlayListener;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.AudioImageView;
import cn.ellelia.yboxclient.views.RoundNetworkImageView;

import java.util.List;

/**
 * 评论的回复
 */
public class CommentReplysAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CommentBean> replys;
    private Context context;
    /**
     * The field is read by hidePoPWindow, which dismisses it only when it exists and is showing.
     */
    private PopupWindow popWindow;

    /**
     * Supplies the current clip for the whole comment list; it may be null, and then rows get no
     * animation changes.
     */
    private AudioPlayListener listener;

    public CommentReplysAdapter(Context context, List<CommentBean> replys, AudioPlayListener listener) {
        super();
        this.inflater = LayoutInflater.from(context);
        // Stored by reference, so changes to the parent bean's reply list show up the next time
        // rows are bound.
        this.replys = replys;
        this.listener = listener;
        this.context = context;
    }


    public void hidePoPWindow() {
        if (popWindow != null && popWindow.isShowing())
            popWindow.dismiss();
    }

    /**
     * 更新数据源
     *
     * @param replys
     */
    public void setReplys(List<CommentBean> replys) {
        this.replys = replys;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return replys == null ? 0 : replys.size();
    }

    @Override
    public CommentBean getItem(int position) {
        return replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_comment_reply_item, null);
            holder = new ViewHolder();

            holder.headImageIv = (RoundNetworkImageView) convertView.findViewById(R.id.user_image);
            holder.nickNameTv = (TextView) convertView.findViewById(R.id.nickName_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.reply_text_tv);
            holder.audioBtn = (AudioImageView) convertView.findViewById(R.id.reply_audio_ib);
            holder.durationTv = (TextView) convertView.findViewById(R.id.reply_audio_duration_tv);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        CommentBean bean = getItem(position);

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
                // When a user is logged in, the tap does nothing.
                if (!MyApplication.getInstance().isLogin()) {
                    Intent intent = new Intent(context, LoginOrEditActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        String nickName = bean.getNickName();
        // The "null" check here is case-sensitive, unlike the comment list, so "NULL" is shown as
        // a real name.
        if (TextUtils.isEmpty(nickName) || nickName.equals("null")) {
            holder.nickNameTv.setText(Util.getString(R.string.comment_tourist, ""));
        } else {
            holder.nickNameTv.setText(bean.getNickName());
        }

        String type = bean.getType();
        // Only "text" and "audio" change which views are visible; other types keep the recycled
        // row's layout.
        if (type.equals("text")) {
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.audioBtn.setVisibility(View.GONE);
            holder.durationTv.setVisibility(View.GONE);
        } else if (type.equals("audio")) {
            holder.contentTv.setVisibility(View.GONE);
            holder.audioBtn.setVisibility(View.VISIBLE);

            holder.audioBtn.setUrl(bean.getContent());
            // The parent's listener is passed on, so playing a reply closes any other clip tracked
            // by the parent.
            holder.audioBtn.setAudioPlayListener(listener);
            holder.durationTv.setVisibility(View.VISIBLE);
            String duration = bean.getDuration();
            if (!TextUtils.isEmpty(duration) && !duration.equalsIgnoreCase("null")) {
                holder.durationTv.setText(String.format("%s\"", bean.getDuration()));
            }
            // The state is read from the listener rather than from this adapter. A matching URL
            // (ignoring case) on a playing, non-animating clip starts the animation; every other
            // row is stopped.
            if (listener != null && listener.currentAudioView() != null) {
                boolean urlEqual = listener.currentAudioUrl().equalsIgnoreCase(holder.audioBtn.getUrl());
                if (urlEqual && listener.currentAudioView().isPlaying() && !listener.currentAudioView().isAudioAnimating()) {
                    holder.audioBtn.startAudioAnim();
                } else {
                    holder.audioBtn.stopAudioAnim();
                }
            }
        }

        // For audio rows this writes the clip URL into the hidden text view.
        holder.contentTv.setText(bean.getContent());


        return convertView;
    }

    private class ViewHolder {
        private RoundNetworkImageView headImageIv;
        private TextView nickNameTv;
        private TextView contentTv;
        private AudioImageView audioBtn;
        private TextView durationTv;
    }

}
