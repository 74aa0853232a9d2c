/*
 * Carries every attribute of a program, whatever its kind, and lets it travel between Android
 * components as a Parcelable. Most members are plain getters and setters. refreshGuideByNow is the
 * one piece of logic: it derives the current and next guide indexes from guideList and the device
 * clock. The Parcel constructor and writeToParcel list the same 42 fields in the same order (16
 * strings, 22 ints, 2 longs, then the guide list and the url list), so a new field must go in at
 * the same position in both.
 */
package cn.ellelia.yboxclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A program: a box (DVB) channel, an IPTV channel or a WeMedia video (m_zmt 1). free and
 * watchPermission are stored inverted: 0 means free / allowed.
 */
public class ProgramBean implements Parcelable {
	private String branch;
	private String channel;
	private String coverImgUrl;
	private String desc;
	private String freqValue;
	private String ipTvUrl;
	private String logo;
	private String mediaUrl;
	private String name;
	private String programId;
	private String serviceId;
	private String show;
	private String snap;
	private String source;
	private String title;
	private String vedio;
	private int id;
	private int createat;
	/**
	 * Index into guideList of the guide on air, or -1. refreshGuideByNow sets it; otherwise it
	 * keeps whatever was last set or parcelled.
	 */
	private int currentGuideIndex;
	/**
	 * Index into guideList of the first guide that has not started yet, or -1 when every guide has
	 * started or there are none.
	 */
	private int nextGuideIndex;
	private int duration;
	private int dvbc;
	private int encode;
	private int free;
	private int freeTime;
	private int hadBuy;
	private int iptv;
	private int iptvtype;
	private int m_zmt;
	private int model;
	private int ownerHadBuy;
	private int playNum;
	private int playType;
	private int praiseNum;
	private int ratio;
	private int tvId;
	private int watchPermission;
	private int wmId;
	private long createtime;
	private long endtime;
	/**
	 * Must be in start order, because refreshGuideByNow stops at the first future start and treats
	 * every guide before it as already started.
	 */
	private ArrayList<GuideBean> guideList;
	/**
	 * Written with writeStringList and read with createStringArrayList, so after a parcel round
	 * trip it is an ArrayList, or null if null was written.
	 */
	private List<String> urls;

	public ProgramBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; with no names in a Parcel,
	 * position is the only link. Swapping two fields of the same type would silently swap their
	 * values, and any other mismatch misreads everything after it.
	 */
	protected ProgramBean(Parcel in) {
		branch = in.readString();
		channel = in.readString();
		coverImgUrl = in.readString();
		desc = in.readString();
		freqValue = in.readString();
		ipTvUrl = in.readString();
		logo = in.readString();
		mediaUrl = in.readString();
		name = in.readString();
		programId = in.readString();
		serviceId = in.readString();
		show = in.readString();
		snap = in.readString();
		source = in.readString();
		title = in.readString();
		vedio = in.readString();
		id = in.readInt();
		createat = in.readInt();
		currentGuideIndex = in.readInt();
		nextGuideIndex = in.readInt();
		duration = in.readInt();
		dvbc = in.readInt();
		encode = in.readInt();
		free = in.readInt();
		freeTime = in.readInt();
		hadBuy = in.readInt();
		iptv = in.readInt();
		iptvtype = in.readInt();
		m_zmt = in.readInt();
		model = in.readInt();
		ownerHadBuy = in.readInt();
		playNum = in.readInt();
		playType = in.readInt();
		praiseNum = in.readInt();
		ratio = in.readInt();
		tvId = in.readInt();
		watchPermission = in.readInt();
		wmId = in.readInt();
		createtime = in.readLong();
		endtime = in.readLong();
		guideList = in.createTypedArrayList(GuideBean.CREATOR);
		urls = in.createStringArrayList();
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFreqValue() {
		return freqValue;
	}

	public void setFreqValue(String freqValue) {
		this.freqValue = freqValue;
	}

	public String getIpTvUrl() {
		return ipTvUrl;
	}

	public void setIpTvUrl(String ipTvUrl) {
		this.ipTvUrl = ipTvUrl;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getSnap() {
		return snap;
	}

	public void setSnap(String snap) {
		this.snap = snap;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVedio() {
		return vedio;
	}

	public void setVedio(String vedio) {
		this.vedio = vedio;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCreateat() {
		return createat;
	}

	public void setCreateat(int createat) {
		this.createat = createat;
	}

	public int getCurrentGuideIndex() {
		return currentGuideIndex;
	}

	public void setCurrentGuideIndex(int currentGuideIndex) {
		this.currentGuideIndex = currentGuideIndex;
	}

	public int getNextGuideIndex() {
		return nextGuideIndex;
	}

	public void setNextGuideIndex(int nextGuideIndex) {
		this.nextGuideIndex = nextGuideIndex;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDvbc() {
		return dvbc;
	}

	public void setDvbc(int dvbc) {
		this.dvbc = dvbc;
	}

	public int getEncode() {
		return encode;
	}

	public void setEncode(int encode) {
		this.encode = encode;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public int getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(int freeTime) {
		this.freeTime = freeTime;
	}

	public int getHadBuy() {
		return hadBuy;
	}

	public void setHadBuy(int hadBuy) {
		this.hadBuy = hadBuy;
	}

	public int getIptv() {
		return iptv;
	}

	public void setIptv(int iptv) {
		this.iptv = iptv;
	}

	public int getIptvtype() {
		return iptvtype;
	}

	public void setIptvtype(int iptvtype) {
		this.iptvtype = iptvtype;
	}

	public int getM_zmt() {
		return m_zmt;
	}

	public void setM_zmt(int m_zmt) {
		this.m_zmt = m_zmt;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getOwnerHadBuy() {
		return ownerHadBuy;
	}

	public void setOwnerHadBuy(int ownerHadBuy) {
		this.ownerHadBuy = ownerHadBuy;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getTvId() {
		return tvId;
	}

	public void setTvId(int tvId) {
		this.tvId = tvId;
	}

	public int getWatchPermission() {
		return watchPermission;
	}

	public void setWatchPermission(int watchPermission) {
		this.watchPermission = watchPermission;
	}

	public int getWmId() {
		return wmId;
	}

	public void setWmId(int wmId) {
		this.wmId = wmId;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	/**
	 * Returns the stored list itself, so sorting or editing it changes what refreshGuideByNow
	 * sees.
	 */
	public List<GuideBean> getGuideList() {
		return guideList;
	}

	/**
	 * Does not recompute currentGuideIndex or nextGuideIndex; call refreshGuideByNow after setting
	 * a new list so the indexes match it.
	 */
	public void setGuideList(ArrayList<GuideBean> guideList) {
		this.guideList = guideList;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	/**
	 * Points currentGuideIndex at the last guide that has started and not yet ended, and
	 * nextGuideIndex at the first guide still to come; -1 where there is none. Guides are in
	 * start order.
	 */
	public void refreshGuideByNow() {
		// Formats now in the same fixed-width pattern as the guide times, so string comparison
		// orders them like times. SimpleDateFormat uses the device's default time zone, so guide
		// times must be in that zone for the comparison to hold.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		// Both indexes are reset before anything else, so no stale index survives, including on
		// the early return for a null list.
		currentGuideIndex = -1;
		nextGuideIndex = -1;
		if (guideList == null) {
			return;
		}
		// Walks the guides in order. Each guide that has started becomes the current candidate,
		// and the first guide starting after now becomes next and ends the loop. If every guide
		// has started, next stays -1 and current is the last one.
		for (int i = 0; i < guideList.size(); i++) {
			String start = guideList.get(i).getGuideStartTime();
			// Example: now is 12:30 and guides start at 12:00, 13:00 and 14:00 on the same day. At
			// i=0 current becomes 0; at i=1 the start is later than now, so next becomes 1 and the
			// loop stops. A guide with a null start is skipped for both roles.
			if (start != null && start.compareTo(now) > 0) {
				nextGuideIndex = i;
				break;
			}
			if (start != null) {
				currentGuideIndex = i;
			}
		}
		// A guide can have started and already ended, leaving a gap before the next one; then
		// nothing is on air and current falls back to -1. Example: guide 0 started at 12:00 and
		// ended at 12:15, now is 12:30, so current becomes -1 while next stays 1. A null end keeps
		// the guide as current.
		if (currentGuideIndex >= 0) {
			String end = guideList.get(currentGuideIndex).getGuideEndTime();
			// An end equal to now counts as ended, so at exactly the end time the guide is no
			// longer current.
			if (end != null && end.compareTo(now) <= 0) {
				currentGuideIndex = -1;
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must mirror the Parcel constructor field for field; see the note there on what a
		// mismatch does.
		dest.writeString(branch);
		dest.writeString(channel);
		dest.writeString(coverImgUrl);
		dest.writeString(desc);
		dest.writeString(freqValue);
		dest.writeString(ipTvUrl);
		dest.writeString(logo);
		dest.writeString(mediaUrl);
		dest.writeString(name);
		dest.writeString(programId);
		dest.writeString(serviceId);
		dest.writeString(show);
		dest.writeString(snap);
		dest.writeString(source);
		dest.writeString(title);
		dest.writeString(vedio);
		dest.writeInt(id);
		dest.writeInt(createat);
		// The computed indexes travel as values, so a receiver sees them as of the sender's last
		// refresh until it calls refreshGuideByNow itself.
		dest.writeInt(currentGuideIndex);
		dest.writeInt(nextGuideIndex);
		dest.writeInt(duration);
		dest.writeInt(dvbc);
		dest.writeInt(encode);
		dest.writeInt(free);
		dest.writeInt(freeTime);
		dest.writeInt(hadBuy);
		dest.writeInt(iptv);
		dest.writeInt(iptvtype);
		dest.writeInt(m_zmt);
		dest.writeInt(model);
		dest.writeInt(ownerHadBuy);
		dest.writeInt(playNum);
		dest.writeInt(playType);
		dest.writeInt(praiseNum);
		dest.writeInt(ratio);
		dest.writeInt(tvId);
		dest.writeInt(watchPermission);
		dest.writeInt(wmId);
		dest.writeLong(createtime);
		dest.writeLong(endtime);
		dest.writeTypedList(guideList);
		dest.writeStringList(urls);
	}

	public static final Creator<ProgramBean> CREATOR = new Creator<ProgramBean>() {
		@Override
		public ProgramBean createFromParcel(Parcel source) {
			return new ProgramBean(source);
		}

		@Override
		public ProgramBean[] newArray(int size) {
			return new ProgramBean[size];
		}
	};
}
