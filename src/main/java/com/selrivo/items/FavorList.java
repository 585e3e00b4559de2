/*
 * Holds one entry of a favourites list: coupleID and the VIP and favour flags as ints, and friend
 * count, nickname, phone and photo as strings. setPropertys copies each value from a fastjson
 * object through MyUtil, parsing the integer fields from text. recycle restores every field to its
 * starting value for reuse.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class FavorList {
	private int coupleID = 0, isVIP = 0, isFavor = 0;
	private String friendCount = "", nickName = "", phone = "", photo = "";

	public int getisVIP() {
		return isVIP;
	}

	public void setisVIP(String isVIP) {
		if (isVIP != null) {
			this.isVIP = MyUtil.getIntFromString(isVIP);
		}
	}

	public void setisVIP(int isVIP) {
		this.isVIP = isVIP;
	}

	public int getcoupleID() {
		return coupleID;
	}

	/**
	 * Parsed through MyUtil.getIntFromString; a null string is ignored, so the previous id stays.
	 */
	public void setcoupleID(String coupleID) {
		if (coupleID != null) {
			this.coupleID = MyUtil.getIntFromString(coupleID);
		}
	}

	public void setcoupleID(int coupleID) {
		this.coupleID = coupleID;
	}

	public String getnickName() {
		return nickName;
	}

	public void setnickName(String nickName) {
		if (nickName != null) {
			this.nickName = nickName;
		}
	}

	public String getphone() {
		return phone;
	}

	public void setphone(String phone) {
		if (phone != null) {
			this.phone = phone;
		}
	}

	public String getphoto() {
		return photo;
	}

	public void setphoto(String photo) {
		if (photo != null) {
			this.photo = photo;
		}
	}

	public String getfriendCount() {
		return friendCount;
	}

	public void setfriendCount(String friendCount) {
		if (friendCount != null) {
			this.friendCount = friendCount;
		}
	}

	public int getisFavor() {
		return isFavor;
	}

	public void setisFavor(String isFavor) {
		if (isFavor != null) {
			this.isFavor = MyUtil.getIntFromString(isFavor);
		}
	}

	public void setisFavor(int isFavor) {
		this.isFavor = isFavor;
	}

	/**
	 * Seven keys are read; a key whose value MyUtil.getStrWithObj turns into null leaves that
	 * field unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			setfriendCount(MyUtil.getStrWithObj(obj.get("friendCount")));
			setisFavor(MyUtil.getStrWithObj(obj.get("isFavor")));
			setphone(MyUtil.getStrWithObj(obj.get("phone")));
			setcoupleID(MyUtil.getStrWithObj(obj.get("coupleID")));
			setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
			setphoto(MyUtil.getStrWithObj(obj.get("photo")));
			setisVIP(MyUtil.getStrWithObj(obj.get("isVIP")));
		}
	}

	/**
	 * Clears all seven fields back to empty strings and zeros.
	 */
	public void recycle() {
		this.friendCount = "";
		this.isFavor = 0;
		this.phone = "";
		this.nickName = "";
		this.photo = "";
		this.isVIP = 0;
		this.coupleID = 0;
	}
}
