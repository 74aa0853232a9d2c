/*
 * Mutable tab record whose equality rests on id and type alone, so two tabs that differ only in
 * name, branch or creation time count as the same tab in lists and sets.
 */
package cn.ellelia.yboxclient.bean;

import android.text.TextUtils;

/**
 * A home tab (navigation entry); type "-1" is the local box tab. Tabs are the same when id and
 * type match.
 */
public class TabBean {
	private String id;
	private String name;
	private String type;
	private long createtime;
	private int branch;

	public TabBean() {
	}

	public TabBean(String id, String name, String type, int branch) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.branch = branch;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getBranch() {
		return branch;
	}

	public void setBranch(int branch) {
		this.branch = branch;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TabBean)) {
			return false;
		}
		TabBean bean = (TabBean) o;
		// TextUtils.equals treats two nulls as equal, so two tabs with null id and null type
		// match.
		return TextUtils.equals(id, bean.id) && TextUtils.equals(type, bean.type);
	}

	@Override
	public int hashCode() {
		// Hashes id alone, which keeps equal tabs (same id and type) on equal hashes; tabs that
		// share an id but differ in type simply collide. String.valueOf turns a null id into the
		// text "null", so hashing a tab without an id never throws.
		return String.valueOf(id).hashCode();
	}
}
