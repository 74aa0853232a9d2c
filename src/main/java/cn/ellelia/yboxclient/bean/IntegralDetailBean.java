/*
 * Plain mutable holder of seven fields: a long createtime, int integral, itId, type and utdId, and
 * String name and flag, each passed through its getter and setter unchanged.
 */
package cn.ellelia.yboxclient.bean;

/**
 * Unlike IntegralBean it is not Parcelable, so it cannot travel in an Intent or Bundle as one.
 */
public class IntegralDetailBean {
	private long createtime;
	private int integral;
	private int itId;
	private String name;
	private int type;
	private String flag;
	private int utdId;
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public int getItId() {
		return itId;
	}
	public void setItId(int itId) {
		this.itId = itId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUtdId() {
		return utdId;
	}
	public void setUtdId(int utdId) {
		this.utdId = utdId;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}


}
