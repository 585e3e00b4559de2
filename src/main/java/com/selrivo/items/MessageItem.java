/*
 * Represents one chat message: sender details, content, file type, unread count, time, and the
 * transient playing and uploading flags. It is filled from a fastjson object (setPropertys), from
 * a database row (setPropWithCursor) or from a Parcel through CREATOR, and writeToParcel writes it
 * back for passing between Android components. Integer fields that arrive as text are parsed by
 * MyUtil. String setters ignore null, so those fields keep their defaults or earlier values.
 */
package com.selrivo.items;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class MessageItem implements Parcelable {
	private int cid = 0, myID = 0, msgID = 0, coupleID = 0, isVIP = 0,
			fileType = 0, noReadCount = 0;
	private String nickName = "", photo = "", content = "", bigo = "";
	private long msgTime = 0;
	private boolean playing = false;// 正在播放
	private boolean beingUpload = false;// 正在上传声音
	/**
	 * Reads fields in exactly the order writeToParcel writes them: seven ints, four strings, one
	 * long, then a two-element boolean array. Changing either side alone misaligns every later
	 * field.
	 */
	public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {

		@Override
		public MessageItem[] newArray(int size) {
			return new MessageItem[size];
		}

		@Override
		public MessageItem createFromParcel(Parcel in) {
			MessageItem iItem = new MessageItem();
			iItem.setCid(in.readInt());
			// Each int is turned into text and passed to a String setter, which parses it with
			// MyUtil.getIntFromString; for example 42 becomes "42" before parsing.
			iItem.setmyID(in.readInt() + "");
			iItem.setmsgID(in.readInt() + "");
			iItem.setcoupleID(in.readInt() + "");
			iItem.setisVIP(in.readInt() + "");
			iItem.setfileType(in.readInt() + "");
			iItem.setnoReadCount(in.readInt() + "");
			iItem.setnickName(in.readString());
			iItem.setphoto(in.readString());
			iItem.setcontent(in.readString());
			iItem.setbigo(in.readString());
			iItem.setmsgTime(in.readLong());

			// The array is sized 2 because readBooleanArray fills an existing array whose length
			// must match the written one; index 0 is playing and index 1 is beingUpload.
			boolean[] flags = new boolean[2];
			in.readBooleanArray(flags);
			iItem.setPlaying(flags[0]);
			iItem.setBeingUpload(flags[1]);
			return iItem;
		}
	};

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public boolean isBeingUpload() {
		return beingUpload;
	}

	public void setBeingUpload(boolean beingUpload) {
		this.beingUpload = beingUpload;
	}

	/**
	 * True when MyUtil.isValid rejects photo or photo has at most three characters. The ||
	 * short-circuits, so length is checked only after isValid passes. For example, a 4-character
	 * photo that isValid accepts gives false.
	 */
	public boolean isSendItem() {
		return !MyUtil.isValid(photo) || photo.length() <= 3;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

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

	public int getnoReadCount() {
		return noReadCount;
	}

	public void setnoReadCount(String noReadCount) {
		if (noReadCount != null) {
			this.noReadCount = MyUtil.getIntFromString(noReadCount);
		}
	}

	public void setnoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public int getfileType() {
		return fileType;
	}

	public void setfileType(String fileType) {
		if (fileType != null) {
			this.fileType = MyUtil.getIntFromString(fileType);
		}
	}

	public void setfileType(int fileType) {
		this.fileType = fileType;
	}

	public int getcoupleID() {
		return coupleID;
	}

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

	public String getphoto() {
		return photo;
	}

	public void setphoto(String photo) {
		if (photo != null) {
			this.photo = photo;
		}
	}

	public String getcontent() {
		return content;
	}

	public void setcontent(String content) {
		if (content != null) {
			this.content = content;
		}
	}

	public String getbigo() {
		return bigo;
	}

	public void setbigo(String bigo) {
		if (bigo != null) {
			this.bigo = bigo;
		}
	}

	public int getmyID() {
		return myID;
	}

	public void setmyID(String myID) {
		if (myID != null) {
			this.myID = MyUtil.getIntFromString(myID);
		}
	}

	public int getmsgID() {
		return msgID;
	}

	public void setmsgID(String msgID) {
		if (msgID != null) {
			this.msgID = MyUtil.getIntFromString(msgID);
		}
	}

	public void setmsgID(int msgID) {
		this.msgID = msgID;
	}

	public long getmsgTime() {
		return msgTime;
	}

	/**
	 * Parsed with MyUtil.getLongFromString instead of the int helper, because the time is held as
	 * a long.
	 */
	public void setmsgTime(String msgTime) {
		if (msgTime != null) {
			this.msgTime = MyUtil.getLongFromString(msgTime);
		}
	}

	public void setmsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	/**
	 * Reads ten keys. myID and cid are not read here, so they keep their current values, and a key
	 * that MyUtil.getStrWithObj turns into null leaves its field unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			setcontent(MyUtil.getStrWithObj(obj.get("content")));
			setmsgID(MyUtil.getStrWithObj(obj.get("msgID")));
			setcoupleID(MyUtil.getStrWithObj(obj.get("coupleID")));
			setfileType(MyUtil.getStrWithObj(obj.get("fileType")));
			setnoReadCount(MyUtil.getStrWithObj(obj.get("noReadCount")));
			setmsgTime(MyUtil.getStrWithObj(obj.get("msgTime")));
			setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
			setphoto(MyUtil.getStrWithObj(obj.get("photo")));
			setisVIP(MyUtil.getStrWithObj(obj.get("isVIP")));
			setbigo(MyUtil.getStrWithObj(obj.get("bigo")));
		}
	}

	/**
	 * Maps one row by column name. noReadCount and isVIP are not read from the row. beingUpload is
	 * true only when that column's text is exactly "1", so null or "0" gives false. cid goes
	 * through MyUtil.getIntFromObj instead of a String setter.
	 */
	public void setPropWithCursor(Cursor cursor) {
		if (cursor != null) {
			setCid(MyUtil.getIntFromObj(cursor.getString(cursor
					.getColumnIndex("cid"))));
			setcontent(cursor.getString(cursor.getColumnIndex("content")));
			setmsgID(cursor.getString(cursor.getColumnIndex("msgID")));
			setcoupleID(cursor.getString(cursor.getColumnIndex("coupleID")));
			setfileType(cursor.getString(cursor.getColumnIndex("fileType")));
			setmsgTime(cursor.getString(cursor.getColumnIndex("msgTime")));
			setnickName(cursor.getString(cursor.getColumnIndex("nickName")));
			setphoto(cursor.getString(cursor.getColumnIndex("photo")));
			setbigo(cursor.getString(cursor.getColumnIndex("bigo")));
			setmyID(cursor.getString(cursor.getColumnIndex("myID")));
			setBeingUpload("1".equals(cursor.getString(cursor
					.getColumnIndex("beingUpload"))));
		}
	}

	/**
	 * Resets content, ids, type, count, time, name, photo, VIP flag and bigo; cid, myID, playing
	 * and beingUpload keep their current values.
	 */
	public void recycle() {
		this.content = "";
		this.msgID = 0;
		this.coupleID = 0;
		this.fileType = 0;
		this.noReadCount = 0;
		this.msgTime = 0;
		this.nickName = "";
		this.photo = "";
		this.isVIP = 0;
		this.bigo = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must stay in step with CREATOR.createFromParcel; the two flags go out as one
	 * boolean array, playing first.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cid);
		dest.writeInt(myID);
		dest.writeInt(msgID);
		dest.writeInt(coupleID);
		dest.writeInt(isVIP);
		dest.writeInt(fileType);
		dest.writeInt(noReadCount);
		dest.writeString(nickName);
		dest.writeString(photo);
		dest.writeString(content);
		dest.writeString(bigo);
		dest.writeLong(msgTime);
		dest.writeBooleanArray(new boolean[] { playing, beingUpload });
	}
}
