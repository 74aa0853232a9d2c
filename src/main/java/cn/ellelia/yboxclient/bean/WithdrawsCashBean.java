/*
 * Mutable withdrawal record filled through setters. Only id, money and creation time have getters,
 * so account, pay way, remark, status and the check and pay times are written here but never read
 * back through this class.
 */
package cn.ellelia.yboxclient.bean;

/**
 * A withdrawal request; times are epoch ms.
 */
public class WithdrawsCashBean {
	private int txId;
	private double money;
	private String payAccount;
	/**
	 * An int code here, while OrderBean keeps its pay way as a String.
	 */
	private int payWay;
	private String remark;
	private int status;
	private long gmtCreate;
	private long gmtcheck;
	private long gmtpay;

	public int getTxId() {
		return txId;
	}

	public void setTxId(int txId) {
		this.txId = txId;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public void setGmtcheck(long gmtcheck) {
		this.gmtcheck = gmtcheck;
	}

	public void setGmtpay(long gmtpay) {
		this.gmtpay = gmtpay;
	}
}
