/*
 * Holds version information (content, path, version string and an integer idx) read from a
 * fastjson object. idx is parsed from text by MyUtil, the string setters ignore null, and recycle
 * empties all four fields.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class NVersion {
	private String content = "", path = "", version = "";
	private int idx = 0;

	public String getcontent() {
		return content;
	}

	public void setcontent(String content) {
		if (content != null) {
			this.content = content;
		}
	}

	public String getversion() {
		return version;
	}

	public void setversion(String version) {
		if (version != null) {
			this.version = version;
		}
	}

	public String getpath() {
		return path;
	}

	public void setpath(String path) {
		if (path != null) {
			this.path = path;
		}
	}

	public int getidx() {
		return idx;
	}

	/**
	 * Null leaves idx as it is; other text goes through MyUtil.getIntFromString, while the int
	 * overload stores its argument directly.
	 */
	public void setidx(String idx) {
		if (idx != null) {
			this.idx = MyUtil.getIntFromString(idx);
		}
	}

	public void setidx(int idx) {
		this.idx = idx;
	}

	@SuppressWarnings("unchecked")
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			setpath(MyUtil.getStrWithObj(obj.get("path")));
			setidx(MyUtil.getStrWithObj(obj.get("idx")));
			setcontent(MyUtil.getStrWithObj(obj.get("content")));
			setversion(MyUtil.getStrWithObj(obj.get("version")));
		}
	}

	public void recycle() {
		this.path = "";
		this.idx = 0;
		this.content = "";
		this.version = "";
	}
}
