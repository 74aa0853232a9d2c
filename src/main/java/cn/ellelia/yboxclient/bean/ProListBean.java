/*
 * Plain mutable row record whose three fields are set and read back unchanged. Nothing checks that
 * title stays 0 or 1.
 */
package cn.ellelia.yboxclient.bean;

/**
 * One row of an order's program list: title 1 is a package header, 0 a channel.
 */
public class ProListBean {
	private String name;
	private String day;
	private int title;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}
}
