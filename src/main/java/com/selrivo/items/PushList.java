/*
 * Holds a push-message summary: content, sender name and logo as strings, and message count and
 * sender app id as ints. setPropertys fills all five from a fastjson object through MyUtil,
 * parsing the two ints from text. recycle clears them for reuse.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class PushList {
	private String content = "", senderName = "", senderLogo = "";

	private int msgCount = 0, senderAppid = 0;

	public String getcontent() {
		return content;
	}

	public void setcontent(String content) {
		if (content != null) {
			this.content = content;
		}
	}

	public String getsenderName() {
		return senderName;
	}

	public void setsenderName(String senderName) {
		if (senderName != null) {
			this.senderName = senderName;
		}
	}

	public String getsenderLogo() {
		return senderLogo;
	}

	public void setsenderLogo(String senderLogo) {
		if (senderLogo != null) {
			this.senderLogo = senderLogo;
		}
	}

	public int getmsgCount() {
		return msgCount;
	}

	/**
	 * Null leaves the count unchanged; the int overload below skips parsing entirely.
	 */
	public void setmsgCount(String msgCount) {
		if (msgCount != null) {
			this.msgCount = MyUtil.getIntFromString(msgCount);
		}
	}

	public void setmsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public int getsenderAppid() {
		return senderAppid;
	}

	public void setsenderAppid(String senderAppid) {
		if (senderAppid != null) {
			this.senderAppid = MyUtil.getIntFromString(senderAppid);
		}
	}

	public void setsenderAppid(int senderAppid) {
		this.senderAppid = senderAppid;
	}

	/**
	 * Any key that MyUtil.getStrWithObj turns into null leaves its field as it was, so call
	 * recycle before reusing an instance.
	 */
	@SuppressWarnings("unchecked")
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			setcontent(MyUtil.getStrWithObj(obj.get("content")));
			setsenderName(MyUtil.getStrWithObj(obj.get("senderName")));
			setsenderLogo(MyUtil.getStrWithObj(obj.get("senderLogo")));
			setmsgCount(MyUtil.getStrWithObj(obj.get("msgCount")));
			setsenderAppid(MyUtil.getStrWithObj(obj.get("senderAppid")));
		}
	}

	public void recycle() {
		this.senderLogo = "";
		this.content = "";
		this.senderName = "";
		this.msgCount = 0;
		this.senderAppid = 0;
	}

}
