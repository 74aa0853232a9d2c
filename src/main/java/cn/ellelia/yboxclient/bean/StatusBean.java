/*
 * Holds a device status snapshot and parcels it as ints and strings in one fixed order. The
 * snapshot covers the CA lock, data and limit flags, the apply state, frequency, channel count,
 * mode, EPG update time and signal. The no-arg constructor sets the four string fields to empty
 * strings so the comparison methods can call equals on them. switchStateEqual compares two
 * snapshots on the switch-related fields. isEpgNeedUpdate and isModeEqual use the mode and update
 * time, the net-EPG flag from Util and a time stored in PreferenceUtil to decide whether the local
 * program guide must be refreshed.
 */
package cn.ellelia.yboxclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

public class StatusBean implements Parcelable{
	private boolean lock; // CA卡是否锁定
	private boolean data; // 是否有数据
	private boolean limit; // 是否受限-

	private int apply; // 设置生效
	private String freq; // 频点
	private String channels; // 节目数
	private String mode; // 模式
	private String epgUpdateTime; // 节目单更新时间
	private int signal; // 信号强度

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public boolean hasData() {
		return data;
	}


	public void setData(boolean data) {
		this.data = data;
	}

	public boolean isLimit() {
		return limit;
	}

	public void setLimit(boolean limit) {
		this.limit = limit;
	}
	public int getApply() {
		return apply;
	}

	public void setApply(int apply) {
		this.apply = apply;
	}

	public String getFreq() {
		return freq;
	}

	public void setFreq(String freq) {
		this.freq = freq;
	}

	public String getChannels() {
		return channels;
	}

	public void setChannels(String channels) {
		this.channels = channels;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getEpgUpdateTime() {
		return epgUpdateTime;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public void setEpgUpdateTime(String epgUpdateTime) {
		this.epgUpdateTime = epgUpdateTime;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Flags are written as the ints 1 or 0 and read back as true for any value above 0.
		dest.writeInt(lock?1:0);
		dest.writeInt(data?1:0);
		dest.writeInt(limit?1:0);
		dest.writeInt(apply);
		dest.writeString(freq);
		dest.writeString(channels);
		dest.writeString(mode);
		dest.writeString(epgUpdateTime);
		dest.writeInt(signal);
	}

	private StatusBean(Parcel source) {
		lock = source.readInt() > 0;
		data = source.readInt() > 0;
		limit = source.readInt() > 0;
		apply = source.readInt();
		freq = source.readString();
		channels = source.readString();
		mode = source.readString();
		epgUpdateTime = source.readString();
		signal = source.readInt();
	}

	public static final Creator<StatusBean> CREATOR = new Creator<StatusBean>(){
		@Override
		public StatusBean createFromParcel(Parcel source) {
			return new StatusBean(source);
		}

		@Override
		public StatusBean[] newArray(int size) {
			return new StatusBean[size];
		}
	};

	public StatusBean() {
		freq = "";
		channels = "";
		mode = "";
		epgUpdateTime = "";
	}

	/**
	 * 判断开关的状态是否改变
	 * 开关状态：是否受限、频点、TV数量、设置生效状态
	 * @param bean
	 * @return true 状态未改变
	 */
	public boolean switchStateEqual(StatusBean bean) {
		// Starts false, so a null argument counts as a change.
		boolean equal = false;
		if (bean != null) {
			boolean isLimited = limit == bean.isLimit();

			// 判断频点、节目数、设置生效状态是否有变化
			boolean freq1 = freq.equals(bean.getFreq());
			boolean freq2 = channels.equals(bean.getChannels());
			// The local named mode holds the apply comparison, not the mode field. Any two apply
			// values above 1 match; otherwise they must be equal. For example, 2 and 3 match,
			// while 1 and 2 do not.
			boolean mode = apply > 1 && bean.getApply() > 1 || apply == bean.getApply();
			equal = isLimited && mode && freq1 && freq2;
		}
		return equal;
	}

	/**
	 * 判断本地节目单是否需要更新（非网络节目单模式下，模式或节目单更新时间不同时需要更新）
	 * @param bean
	 * @return true 需要更新
	 */
	public boolean isEpgNeedUpdate(StatusBean bean) {
		boolean needUpdate = false;
		// In net EPG mode no local update is reported, whatever the modes or times.
		if (!Util.isNetEpgMode()) {
			String localEpgTime = PreferenceUtil.getString("local_epg_create_time", "");
			boolean isModeEqual = isModeEqual(bean);
			if (!isModeEqual) {
				needUpdate =  true;
			} else if (!epgUpdateTime.equals(localEpgTime)){
				needUpdate =  true;
			}
		}
		return needUpdate;
	}


	public  boolean isModeEqual(StatusBean bean) {
		// The match ignores case, so MODE and mode count as the same. A null argument is treated
		// as a different mode.
		return bean != null && mode.equalsIgnoreCase(bean.getMode());
	}
}
