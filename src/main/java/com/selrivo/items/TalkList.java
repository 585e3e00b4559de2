/*
 * Holds one talk entry together with its author's profile fields, and fills them from a fastjson
 * JSONObject. setPropertys reads each key, turns the value into a string with
 * MyUtil.getStrWithObj, and passes it to the String overload of the matching setter. The numeric
 * String setters parse through MyUtil; every String setter ignores null and keeps the current
 * value. recycle puts every field except playing back to its declared default, so one instance can
 * be refilled.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

/**
 * 说说
 */
public class TalkList {
    
    /**
     * Each String field starts as "" and its setter skips null, and recycle resets it to "", so
     * these getters never return null.
     */
    private String bigo = "";
    private String content = "";
    private String friendCount = "";
    private String imagePath = "";
    private String graduated = "";
    private String livingName = "";
    private String nickName = "";
    private String voicePath = "";
    private String photo = "";
    private String distance = "";
    /**
     * talkTime is the only long field; its String setter parses with MyUtil.getLongFromString, not
     * the int parser.
     */
    private long talkTime = 0;
    
    /**
     * Int fields start at 0, and recycle resets them to 0.
     */
    private int age = 0;
    private int delState = 0;
    private int isFavor = 0;
    private int isZan = 0;
    private int livingCityID = 0;
    private int livingDoID = 0;
    private int talkID = 0;
    private int userID = 0;
    private int education = 0;
    private int userState = 0;
    private int userSex = 0;
    private int favorite = 0;
    private int height = 0;
    private int zanCount = 0;
    private int isVIP = 0;
    
    /**
     * playing is set only through setPlaying; neither setPropertys nor recycle reads or changes
     * it, so it survives both.
     */
    private boolean playing = false;
    
    public boolean isPlaying() {
        return playing;
    }
    
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
    
    public int getisVIP() {
        return isVIP;
    }
    
    /**
     * A null argument is a no-op, so the previous value stays. Any other string is handed to
     * MyUtil.getIntFromString, and whatever that returns is stored.
     */
    public void setisVIP(String isVIP) {
        if (isVIP != null) {
            this.isVIP = MyUtil.getIntFromString(isVIP);
        }
    }
    
    /**
     * The int overload stores its argument directly with no null check or conversion, unlike the
     * String overload above.
     */
    public void setisVIP(int isVIP) {
        this.isVIP = isVIP;
    }
    
    public int getzanCount() {
        return zanCount;
    }
    
    /**
     * setPropertys uses this String overload for zanCount, so the count reaches this class as a
     * string and is parsed here.
     */
    public void setzanCount(String zanCount) {
        if (zanCount != null) {
            this.zanCount = MyUtil.getIntFromString(zanCount);
        }
    }
    
    public void setzanCount(int zanCount) {
        this.zanCount = zanCount;
    }
    
    public int getheight() {
        return height;
    }
    
    public void setheight(String height) {
        if (height != null) {
            this.height = MyUtil.getIntFromString(height);
        }
    }
    
    public void setheight(int height) {
        this.height = height;
    }
    
    public int getfavorite() {
        return favorite;
    }
    
    public void setfavorite(String favorite) {
        if (favorite != null) {
            this.favorite = MyUtil.getIntFromString(favorite);
        }
    }
    
    public void setfavorite(int favorite) {
        this.favorite = favorite;
    }
    
    public int getuserSex() {
        return userSex;
    }
    
    public void setuserSex(String userSex) {
        if (userSex != null) {
            this.userSex = MyUtil.getIntFromString(userSex);
        }
    }
    
    public void setuserSex(int userSex) {
        this.userSex = userSex;
    }
    
    public int getuserState() {
        return userState;
    }
    
    public void setuserState(String userState) {
        if (userState != null) {
            this.userState = MyUtil.getIntFromString(userState);
        }
    }
    
    public void setuserState(int userState) {
        this.userState = userState;
    }
    
    public int geteducation() {
        return education;
    }
    
    public void seteducation(String education) {
        if (education != null) {
            this.education = MyUtil.getIntFromString(education);
        }
    }
    
    public void seteducation(int education) {
        this.education = education;
    }
    
    public int getuserID() {
        return userID;
    }
    
    /**
     * userID and talkID follow the same null-skip-then-parse rule as the other numeric fields; a
     * null input leaves the old id in place.
     */
    public void setuserID(String userID) {
        if (userID != null) {
            this.userID = MyUtil.getIntFromString(userID);
        }
    }
    
    public void setuserID(int userID) {
        this.userID = userID;
    }
    
    public int gettalkID() {
        return talkID;
    }
    
    public void settalkID(String talkID) {
        if (talkID != null) {
            this.talkID = MyUtil.getIntFromString(talkID);
        }
    }
    
    public void settalkID(int talkID) {
        this.talkID = talkID;
    }
    
    public int getlivingDoID() {
        return livingDoID;
    }
    
    public void setlivingDoID(String livingDoID) {
        if (livingDoID != null) {
            this.livingDoID = MyUtil.getIntFromString(livingDoID);
        }
    }
    
    public void setlivingDoID(int livingDoID) {
        this.livingDoID = livingDoID;
    }
    
    public int getlivingCityID() {
        return livingCityID;
    }
    
    public void setlivingCityID(String livingCityID) {
        if (livingCityID != null) {
            this.livingCityID = MyUtil.getIntFromString(livingCityID);
        }
    }
    
    public void setlivingCityID(int livingCityID) {
        this.livingCityID = livingCityID;
    }
    
    public String getlivingName() {
        return livingName;
    }
    
    /**
     * The String-only setters such as this one store the text as given, with no trimming or
     * parsing; only null is filtered out.
     */
    public void setlivingName(String livingName) {
        if (livingName != null) {
            this.livingName = livingName;
        }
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
    
    /**
     * distance is kept as text, not a number, so any unit or format in the source string is kept
     * unchanged.
     */
    public void setdistance(String distance) {
        if (distance != null) {
            this.distance = distance;
        }
    }
    
    public String getvoicePath() {
        return voicePath;
    }
    
    public void setvoicePath(String voicePath) {
        if (voicePath != null) {
            this.voicePath = voicePath;
        }
    }
    
    public String getimagePath() {
        return imagePath;
    }
    
    public void setimagePath(String imagePath) {
        if (imagePath != null) {
            this.imagePath = imagePath;
        }
    }
    
    public String getgraduated() {
        return graduated;
    }
    
    public void setgraduated(String graduated) {
        if (graduated != null) {
            this.graduated = graduated;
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
    
    public String getbigo() {
        return bigo;
    }
    
    public void setbigo(String bigo) {
        if (bigo != null) {
            this.bigo = bigo;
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
    
    public String getfriendCount() {
        return friendCount;
    }
    
    /**
     * friendCount is stored as a String, unlike zanCount, so no numeric parsing happens for it.
     */
    public void setfriendCount(String friendCount) {
        if (friendCount != null) {
            this.friendCount = friendCount;
        }
    }
    
    public int getage() {
        return age;
    }
    
    /**
     * For example, if MyUtil.getIntFromString turns "25" into 25, then age becomes 25; with null,
     * age keeps its current value, which is 0 on a new or recycled object.
     */
    public void setage(String age) {
        if (age != null) {
            this.age = MyUtil.getIntFromString(age);
        }
    }
    
    public void setage(int age) {
        this.age = age;
    }
    
    public int getdelState() {
        return delState;
    }
    
    public void setdelState(String delState) {
        if (delState != null) {
            this.delState = MyUtil.getIntFromString(delState);
        }
    }
    
    public void setdelState(int delState) {
        this.delState = delState;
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
    
    public int getisZan() {
        return isZan;
    }
    
    public void setisZan(String isZan) {
        if (isZan != null) {
            this.isZan = MyUtil.getIntFromString(isZan);
        }
    }
    
    public void setisZan(int isZan) {
        this.isZan = isZan;
    }
    
    public long gettalkTime() {
        return talkTime;
    }
    
    /**
     * null leaves talkTime as it is; otherwise the parsed long from MyUtil.getLongFromString
     * replaces it.
     */
    public void settalkTime(String talkTime) {
        if (talkTime != null) {
            this.talkTime = MyUtil.getLongFromString(talkTime);
        }
    }
    
    public void settalkTime(long talkTime) {
        this.talkTime = talkTime;
    }
    
    /**
     * A null obj leaves every field unchanged. Keys are read case-sensitively by the exact names
     * used below. If MyUtil.getStrWithObj yields null for a key, that field keeps its prior value,
     * so call recycle first when a reused object must not carry values over from an earlier entry.
     */
    public void setPropertys(JSONObject obj) {
        if (obj != null) {
            // The fields do not depend on each other, so the order of these calls does not change
            // the result.
            setbigo(MyUtil.getStrWithObj(obj.get("bigo")));
            setcontent(MyUtil.getStrWithObj(obj.get("content")));
            setfriendCount(MyUtil.getStrWithObj(obj.get("friendCount")));
            setage(MyUtil.getStrWithObj(obj.get("age")));
            setdelState(MyUtil.getStrWithObj(obj.get("delState")));
            setisFavor(MyUtil.getStrWithObj(obj.get("isFavor")));
            setisZan(MyUtil.getStrWithObj(obj.get("isZan")));
            setimagePath(MyUtil.getStrWithObj(obj.get("imagePath")));
            setlivingCityID(MyUtil.getStrWithObj(obj.get("livingCityID")));
            setlivingDoID(MyUtil.getStrWithObj(obj.get("livingDoID")));
            settalkID(MyUtil.getStrWithObj(obj.get("talkID")));
            setuserID(MyUtil.getStrWithObj(obj.get("userID")));
            seteducation(MyUtil.getStrWithObj(obj.get("education")));
            setuserState(MyUtil.getStrWithObj(obj.get("userState")));
            setuserSex(MyUtil.getStrWithObj(obj.get("userSex")));
            setfavorite(MyUtil.getStrWithObj(obj.get("favorite")));
            setgraduated(MyUtil.getStrWithObj(obj.get("graduated")));
            setheight(MyUtil.getStrWithObj(obj.get("height")));
            // talkTime goes through the String overload, which routes it to the long parser.
            settalkTime(MyUtil.getStrWithObj(obj.get("talkTime")));
            setlivingName(MyUtil.getStrWithObj(obj.get("livingName")));
            setzanCount(MyUtil.getStrWithObj(obj.get("zanCount")));
            setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
            setvoicePath(MyUtil.getStrWithObj(obj.get("voicePath")));
            setphoto(MyUtil.getStrWithObj(obj.get("photo")));
            setdistance(MyUtil.getStrWithObj(obj.get("distance")));
            // isVIP is read last; like the other int fields, it is parsed from its string form.
            setisVIP(MyUtil.getStrWithObj(obj.get("isVIP")));
        }
    }
    
    /**
     * Resets every data field to the value it is declared with ("" or 0). playing is the only
     * field not reset. Use it before setPropertys so that fields whose keys come through as null
     * do not keep data from the previous entry.
     */
    public void recycle() {
        friendCount = "";
        bigo = "";
        content = "";
        age = 0;
        delState = 0;
        isFavor = 0;
        isZan = 0;
        imagePath = "";
        livingCityID = 0;
        livingDoID = 0;
        userID = 0;
        education = 0;
        userState = 0;
        userSex = 0;
        favorite = 0;
        graduated = "";
        height = 0;
        talkTime = 0;
        livingName = "";
        zanCount = 0;
        nickName = "";
        voicePath = "";
        photo = "";
        distance = "";
        isVIP = 0;
        // The reset order has no effect because each field is assigned on its own.
        talkID = 0;
    }

}
