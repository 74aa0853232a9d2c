/*
 * Holds a city's name, code and sort letters. The no-arg constructor leaves all three null, and
 * the code has a setter but no getter here.
 */
package cn.ellelia.yboxclient.bean;

public class CityBean {
	private String name;
	private String cityCode;
	private String sortLetters;

	public CityBean() {
	}

	public CityBean(String name, String cityCode, String sortLetters) {
		this.name = name;
		this.cityCode = cityCode;
		this.sortLetters = sortLetters;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
