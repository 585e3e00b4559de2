/*
 * Holds one friend's name and phone number, copied from a fastjson object by setPropertys and
 * reset to empty strings by recycle.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class FriendPhone {
	private String friendName = "", friendPhone = "";

	public String getfriendName() {
		return friendName;
	}

	/**
	 * Null is ignored, so getfriendName never returns null, only at least an empty string.
	 */
	public void setfriendName(String friendName) {
		if (friendName != null) {
			this.friendName = friendName;
		}
	}

	public String getfriendPhone() {
		return friendPhone;
	}

	public void setfriendPhone(String friendPhone) {
		if (friendPhone != null) {
			this.friendPhone = friendPhone;
		}
	}

	@SuppressWarnings("unchecked")
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			setfriendName(MyUtil.getStrWithObj(obj.get("friendName")));
			setfriendPhone(MyUtil.getStrWithObj(obj.get("friendPhone")));
		}
	}

	public void recycle() {
		this.friendName = "";
		this.friendPhone = "";
	}

}
