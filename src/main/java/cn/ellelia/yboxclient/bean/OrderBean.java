/*
 * Mutable order record that is filled through setters and parcelled so it can reach another
 * screen. On the way, orderId, uid, did, serialId, status, balance, payWay and time are dropped,
 * so after unparcelling they read 0 or null. Only orderNo, type, amount, remark, dealTime and the
 * goods list survive the round trip.
 */
package cn.ellelia.yboxclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An order waiting for payment (type 2 is a recharge). Only the fields read back travel in the
 * parcel; the goods list comes back as an ArrayList.
 */
public class OrderBean implements Parcelable {
	private int orderId;
	private String orderNo;
	private int uid;
	private int did;
	private int serialId;
	private int type;
	private int status;
	/**
	 * An int, while amount is a double; only amount is written to the parcel.
	 */
	private int balance;
	private double amount;
	private String payWay;
	private String remark;
	private long time;
	/** epoch ms */
	private long dealTime;
	/**
	 * Null is allowed: writeTypedList writes it as null, and createTypedArrayList gives null back.
	 */
	private List<ProgramOrderBean> programOrderBeanList;

	public OrderBean() {
	}

	/**
	 * Reads the six parcelled fields in the exact order writeToParcel writes them (string, int,
	 * double, string, long, typed list); reordering either side shifts every later value.
	 */
	protected OrderBean(Parcel in) {
		orderNo = in.readString();
		type = in.readInt();
		amount = in.readDouble();
		remark = in.readString();
		dealTime = in.readLong();
		programOrderBeanList = in.createTypedArrayList(ProgramOrderBean.CREATOR);
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public void setSerialId(int serialId) {
		this.serialId = serialId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getDealTime() {
		return dealTime;
	}

	public void setDealTime(long dealTime) {
		this.dealTime = dealTime;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits by the caller change this order.
	 */
	public List<ProgramOrderBean> getProgramOrderBeanList() {
		return programOrderBeanList;
	}

	public void setProgramOrderBeanList(List<ProgramOrderBean> programOrderBeanList) {
		this.programOrderBeanList = programOrderBeanList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order matched to the Parcel constructor; any field added here must be read at
		// the same position there.
		dest.writeString(orderNo);
		dest.writeInt(type);
		dest.writeDouble(amount);
		dest.writeString(remark);
		dest.writeLong(dealTime);
		dest.writeTypedList(programOrderBeanList);
	}

	public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
		@Override
		public OrderBean createFromParcel(Parcel source) {
			return new OrderBean(source);
		}

		@Override
		public OrderBean[] newArray(int size) {
			return new OrderBean[size];
		}
	};
}
