/*
 * Immutable holder for one list row. All five values are set once in the constructor and only read
 * back through getters, so a row never changes after the list is built.
 */
package cn.ellelia.yboxclient.bean;

/**
 * One row of a settings or drawer list; fragment is the class name of the page it opens, or null.
 */
public class DrawerBean {
	private final String name;
	private final int icon;
	private final boolean hasArrow;
	private final String fragment;
	private final boolean hasShowInfo;

	/**
	 * Arguments are stored as given, with no checks, so a null name passes straight through.
	 */
	public DrawerBean(String name, int icon, boolean hasArrow, String fragment, boolean hasShowInfo) {
		this.name = name;
		this.icon = icon;
		this.hasArrow = hasArrow;
		this.fragment = fragment;
		this.hasShowInfo = hasShowInfo;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public boolean isHasArrow() {
		return hasArrow;
	}

	public String getFragment() {
		return fragment;
	}

	public boolean isHasShowInfo() {
		return hasShowInfo;
	}
}
