/*
 * Plain mutable record of one fee entry, filled field by field through setters and read through
 * getters.
 */
package cn.ellelia.yboxclient.bean;

public class FeeDetailBean {
	private int did;
	private int type;
	/**
	 * Has a setter but no getter, so status can be written into this record but never read back
	 * through this class.
	 */
	private int status;
	private double amount;
	private String remark;
	/**
	 * A long here, while OrderBean keeps its serialId as an int.
	 */
	private long serialId;
	/** epoch ms */
	private long time;

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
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

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getSerialId() {
		return serialId;
	}

	public void setSerialId(long serialId) {
		this.serialId = serialId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
