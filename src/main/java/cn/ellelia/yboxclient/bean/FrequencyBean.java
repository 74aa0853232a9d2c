/*
 * Pairs a frequency name with the programs on it and makes the pair a Parcelable, so a whole
 * frequency can travel between Android components in a Bundle or Intent. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order: the name first, then the typed
 * program list.
 */
package cn.ellelia.yboxclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One frequency of the box with the programs on it.
 */
public class FrequencyBean implements Parcelable {
	private String freqName;
	private ArrayList<ProgramBean> programList;

	public FrequencyBean() {
	}

	protected FrequencyBean(Parcel in) {
		freqName = in.readString();
		// createTypedArrayList gives null when a null list was written, so a frequency parcelled
		// without programs comes back with a null list rather than an empty one.
		programList = in.createTypedArrayList(ProgramBean.CREATOR);
	}

	public String getFreqName() {
		return freqName;
	}

	public void setFreqName(String freqName) {
		this.freqName = freqName;
	}

	/**
	 * Returns the stored list itself, so a caller that edits it changes this bean.
	 */
	public List<ProgramBean> getProgramList() {
		return programList;
	}

	public void setProgramList(ArrayList<ProgramBean> programList) {
		this.programList = programList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(freqName);
		dest.writeTypedList(programList);
	}

	public static final Creator<FrequencyBean> CREATOR = new Creator<FrequencyBean>() {
		@Override
		public FrequencyBean createFromParcel(Parcel source) {
			return new FrequencyBean(source);
		}

		@Override
		public FrequencyBean[] newArray(int size) {
			return new FrequencyBean[size];
		}
	};
}
