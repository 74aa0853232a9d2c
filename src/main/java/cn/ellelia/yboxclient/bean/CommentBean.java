/*
 * Holds a comment or news item with its nested replies. It travels between components as a
 * Parcelable, writing the UserBean fields first and its own fields after.
 */
package cn.ellelia.yboxclient.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * A comment or news reply on the comment wall; the author fields come from UserBean. Two comments
 * are the same when their ids match.
 */
public class CommentBean extends UserBean {
	private String id;
	private String content;
	private String duration;
	private String time;
	private String title;
	private String type;
	private String url;
	/** 0 comment, 1 news */
	private int fromSource;
	private List<CommentBean> replys;

	public CommentBean() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes: superclass fields, the seven strings,
	 * fromSource, then replies. A mismatch would shift every later field.
	 */
	public CommentBean(Parcel source) {
		super(source);
		id = source.readString();
		content = source.readString();
		duration = source.readString();
		time = source.readString();
		title = source.readString();
		type = source.readString();
		url = source.readString();
		fromSource = source.readInt();
		// Replies are rebuilt recursively through this class's CREATOR, so each reply can carry
		// its own replies.
		replys = source.createTypedArrayList(CREATOR);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFromSource() {
		return fromSource;
	}

	public void setFromSource(int fromSource) {
		this.fromSource = fromSource;
	}

	public List<CommentBean> getReplys() {
		return replys;
	}

	public void setReplys(List<CommentBean> replys) {
		this.replys = replys;
	}

	@Override
	public boolean equals(Object o) {
		// Only ids are compared; TextUtils.equals makes two comments with null ids equal, and the
		// UserBean fields are ignored.
		return o instanceof CommentBean && TextUtils.equals(id, ((CommentBean) o).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes as the string "null".
		return String.valueOf(id).hashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(id);
		dest.writeString(content);
		dest.writeString(duration);
		dest.writeString(time);
		dest.writeString(title);
		dest.writeString(type);
		dest.writeString(url);
		dest.writeInt(fromSource);
		// writeTypedList writes each reply through its own writeToParcel, which is what
		// createTypedArrayList reads back.
		dest.writeTypedList(replys);
	}

	/**
	 * Lets Parcel readers rebuild a CommentBean, including the author fields read through
	 * super(source).
	 */
	public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
		@Override
		public CommentBean createFromParcel(Parcel source) {
			return new CommentBean(source);
		}

		@Override
		public CommentBean[] newArray(int size) {
			return new CommentBean[size];
		}
	};
}
