/*
 * Holds a short user record: nickname, photo, favor flag, user ID, age and VIP flag. Each field
 * has a String setter that ignores null, and the int fields also take a direct int setter.
 * setPropertys fills all six from a fastjson object, and recycle restores the defaults for reuse.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class coupleList {
	private String nickName = "";
	private String photo = "";
	
	/**
	 * The int fields start at zero and the text fields at empty strings.
	 */
	private int isFavor = 0;
	private int userID = 0;
	private int age = 0;
	private int isVIP = 0;
	public int getisVIP() {
		return isVIP;
	}
	public void setisVIP(String isVIP) {
		if (isVIP!=null)
		{
			this.isVIP = MyUtil.getIntFromString(isVIP);
		}
	}
	public void setisVIP(int isVIP) {
		this.isVIP = isVIP;
	}
	public int getuserID() {
		return userID;
	}
	public void setuserID(String userID) {
		if (userID!=null)
		{
			this.userID = MyUtil.getIntFromString(userID);
		}
	}
	public void setuserID(int userID) {
		this.userID = userID;
	}
	/*用户昵称*/
	public String getnickName() {
		return nickName;
	}
	public void setnickName(String nickName) {
		if (nickName!=null)
		{
			this.nickName = nickName;
		}
	}
	public String getphoto() {
		return photo;
	}
	public void setphoto(String photo) {
		if (photo!=null)
		{
			this.photo = photo;
		}
	}
	public int getage() {
		return age;
	}
	public void setage(String age) {
		if (age!=null)
		{
			this.age = MyUtil.getIntFromString(age);
		}

	}
	public void setage(int age) {
		this.age = age;
	}
	public int getisFavor() {
		return isFavor;
	}
	/**
	 * Parsed like the other ints, so any value is kept, not only 0 or 1.
	 */
	public void setisFavor(String isFavor) {
		if (isFavor!=null)
		{
			this.isFavor = MyUtil.getIntFromString(isFavor);
		}
	}
	public void setisFavor(int isFavor) {
		this.isFavor = isFavor;
	}
	
	/**
	 * A null obj changes nothing, and when getStrWithObj returns null for a key, that field keeps
	 * its value.
	 */
	public void setPropertys(JSONObject obj)
	{
		if (obj!=null)
		{
			this.setage(MyUtil.getStrWithObj(obj.get("age")));
			this.setisFavor(MyUtil.getStrWithObj(obj.get("isFavor")));
			this.setuserID(MyUtil.getStrWithObj(obj.get("userID")));
			this.setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
			this.setphoto(MyUtil.getStrWithObj(obj.get("photo")));
			this.setisVIP(MyUtil.getStrWithObj(obj.get("isVIP")));
		}
	}
	
	
	/**
	 * Resets all six fields to their declared defaults.
	 */
	public void recycle()
	{
		this.age = 0;
		this.isFavor = 0;
		this.userID = 0;	
		this.nickName = "";
		this.photo = "";
		this.isVIP = 0;
	}
}
