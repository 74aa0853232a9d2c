/*
 * Plain mutable holder for one grid item: an int icon and three label strings for top, center and
 * down, each read and written through its own getter and setter with no checks, defaulting to zero
 * and null.
 */
package cn.ellelia.yboxclient.bean;

public class HomeDownGridItemBean {
	private int icon;
	private String topString;
	private String centerString;
	private String downString;
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public String getTopString() {
		return topString;
	}
	public void setTopString(String topString) {
		this.topString = topString;
	}
	public String getCenterString() {
		return centerString;
	}
	public void setCenterString(String centerString) {
		this.centerString = centerString;
	}
	public String getDownString() {
		return downString;
	}
	public void setDownString(String downString) {
		this.downString = downString;
	}


}
