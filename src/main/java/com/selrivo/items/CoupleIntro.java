/*
 * Holds one profile summary (name, photo, distance, friend count, image list, and online,
 * favourite and VIP flags) filled from a fastjson object. setPropertys reads each key through
 * MyUtil and passes it to a setter. String setters ignore null, and the three flags are parsed
 * from text by MyUtil.getIntFromString. recycle restores every field so the same instance can be
 * filled again.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class CoupleIntro {
	private String nickName = "", background = "", distance = "", photo = "",
			friendCount = "", imageList = "";
	/**
	 * Flags start at 0 and strings at the empty string, the same values recycle restores.
	 */
	private int isOnline = 0, isFavor = 0, isVIP = 0;

	public int getisVIP() {
		return isVIP;
	}

	/**
	 * A null argument leaves the current value untouched; the int overload below stores its
	 * argument with no parsing.
	 */
	public void setisVIP(String isVIP) {
		if (isVIP != null) {
			this.isVIP = MyUtil.getIntFromString(isVIP);
		}
	}

	public void setisVIP(int isVIP) {
		this.isVIP = isVIP;
	}

	public String getnickName() {
		return nickName;
	}

	public void setnickName(String nickName) {
		if (nickName != null) {
			this.nickName = nickName;
		}
	}

	public String getdistance() {
		return distance;
	}

	public void setdistance(String distance) {
		if (distance != null) {
			this.distance = distance;
		}
	}

	public String getimageList() {
		return imageList;
	}

	public void setimageList(String imageList) {
		if (imageList != null) {
			this.imageList = imageList;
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

	public String getbackground() {
		return background;
	}

	public void setbackground(String background) {
		if (background != null) {
			this.background = background;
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

	public int getisOnline() {
		return isOnline;
	}

	public void setisOnline(String isOnline) {
		if (isOnline != null) {
			this.isOnline = MyUtil.getIntFromString(isOnline);
		}
	}

	public void setisOnline(int isOnline) {
		this.isOnline = isOnline;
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
	 * Whenever MyUtil.getStrWithObj yields null for a key, the matching field keeps its prior
	 * value, so call recycle first when reusing an instance for another record.
	 */
	@SuppressWarnings("unchecked")
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			setbackground(MyUtil.getStrWithObj(obj.get("background")));
			setfriendCount(MyUtil.getStrWithObj(obj.get("friendCount")));
			setisOnline(MyUtil.getStrWithObj(obj.get("isOnline")));
			setisFavor(MyUtil.getStrWithObj(obj.get("isFavor")));
			setimageList(MyUtil.getStrWithObj(obj.get("imageList")));
			setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
			setphoto(MyUtil.getStrWithObj(obj.get("photo")));
			setdistance(MyUtil.getStrWithObj(obj.get("distance")));
			setisVIP(MyUtil.getStrWithObj(obj.get("isVIP")));
		}
	}

	/**
	 * Resets all nine fields, so a later setPropertys starts from defaults instead of mixing in
	 * the previous record.
	 */
	public void recycle() {
		this.friendCount = "";
		this.background = "";
		this.isOnline = 0;
		this.isFavor = 0;
		this.imageList = "";
		this.nickName = "";
		this.photo = "";
		this.distance = "";
		this.isVIP = 0;
	}
}
