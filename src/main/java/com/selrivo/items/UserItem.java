/*
 * Holds one user's profile in mutable text, int, long and double fields, each starting as an empty
 * string or zero. Values come in one at a time through paired setters, where the String form
 * converts text through MyUtil and the typed form assigns directly. setPropertys fills them all at
 * once from a fastjson JSONObject, sending each value through the matching String setter. Every
 * String setter ignores null, and setPropertys does not reset first, so recycle is what clears
 * values left from an earlier fill.
 */
package com.selrivo.items;

import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyUtil;

public class UserItem {
	/**
	 * Text fields start as empty strings, and no setter ever stores null, so the getters for these
	 * fields never return null.
	 */
	private String background = "";
	private String birthName = "";
	private String cardNo = "";
	private String clientID = "";
	private String graduated = "";
	private String livingName = "";
	private String nickName = "";
	private String otherLivingName = "";
	private String phone = "";
	private String photo = "";
	private String profession = "";
	private String realName = "";
	private String unit = "";
	private String weibo = "";
	private String token = "";
	
	/**
	 * These three are longs, and their String setters use MyUtil.getLongFromString rather than the
	 * int parser used by the int fields below.
	 */
	private long latitude = 0;
	private long longitude = 0;
	private long birthday = 0;
	
	/**
	 * The only floating-point field; its String setter uses MyUtil.getDoubleFromString.
	 */
	private double otherMoney = 0;
	
	/**
	 * Id and userID are separate fields, read from the JSON keys "Id" and "userID", so setting one
	 * never changes the other.
	 */
	private int Id = 0;
	private int age = 0;
	private int birthCityID = 0;
	private int birthDoID = 0;
	private int otherLivingArea = 0;
	private int blood = 0;
	private int car = 0;
	private int child = 0;
	private int ddy = 0;
	private int education = 0;
	private int family = 0;
	private int familyNo = 0;
	private int favorite = 0;
	private int height = 0;
	private int house = 0;
	private int marriage = 0;
	private int nationality = 0;
	private int otherAge = 0;
	private int otherChild = 0;
	private int otherEducation = 0;
	private int otherHeight = 0;
	private int otherMarriageHistory = 0;
	private int religion = 0;
	private int sex = 0;
	private int starPlace = 0;
	private int weight = 0;
	private int isVIP = 0;
	private int userID = 0;
	

	public int getId() {
		return Id;
	}
	/**
	 * A null argument is ignored and the current value stays. Any other text, including an empty
	 * string, goes to MyUtil.getIntFromString, and whatever that returns is stored. Example: after
	 * setId(7), setId((String) null) still leaves 7.
	 */
	public void setId(String Id) {
		if (Id!=null)
		{
			this.Id = MyUtil.getIntFromString(Id);
		}
	}
	/**
	 * Stores the value as given, with no range check. setId(7) resolves to this overload, while
	 * setId("7") resolves to the String form above.
	 */
	public void setId(int Id) {
		this.Id = Id;
	}
	public int getisVIP() {
		return isVIP;
	}
	/**
	 * A bare null literal can only match this String overload, because int cannot be null, so
	 * setisVIP(null) compiles and changes nothing. The field is an int, so any value the parser
	 * returns is kept, not only 0 or 1.
	 */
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
	public int getweight() {
		return weight;
	}
	/**
	 * Same null-guarded parse as setId. Each int field down to blood repeats this pair, so a new
	 * int field needs both overloads plus a line in setPropertys and one in recycle.
	 */
	public void setweight(String weight) {
		if (weight!=null)
		{
			this.weight = MyUtil.getIntFromString(weight);
		}
	}
	public void setweight(int weight) {
		this.weight = weight;
	}
	public int getstarPlace() {
		return starPlace;
	}
	public void setstarPlace(String starPlace) {
		if (starPlace!=null)
		{
			this.starPlace = MyUtil.getIntFromString(starPlace);
		}
	}
	public void setstarPlace(int starPlace) {
		this.starPlace = starPlace;
	}
	public int getsex() {
		return sex;
	}
	/**
	 * The int is stored as parsed; this class attaches no meaning to particular values.
	 */
	public void setsex(String sex) {
		if (sex!=null)
		{
			this.sex = MyUtil.getIntFromString(sex);
		}
	}
	public void setsex(int sex) {
		this.sex = sex;
	}
	public int getreligion() {
		return religion;
	}
	public void setreligion(String religion) {
		if (religion!=null)
		{
			this.religion = MyUtil.getIntFromString(religion);
		}
	}
	public void setreligion(int religion) {
		this.religion = religion;
	}
	public int getotherLivingArea() {
		return otherLivingArea;
	}
	/**
	 * Int counterpart to the text field otherLivingName; the two are set on their own, from
	 * separate JSON keys.
	 */
	public void setotherLivingArea(String otherLivingArea) {
		if (otherLivingArea!=null)
		{
			this.otherLivingArea = MyUtil.getIntFromString(otherLivingArea);
		}
	}
	public void setotherLivingArea(int otherLivingArea) {
		this.otherLivingArea = otherLivingArea;
	}
	public int getotherMarriageHistory() {
		return otherMarriageHistory;
	}
	public void setotherMarriageHistory(String otherMarriageHistory) {
		if (otherMarriageHistory!=null)
		{
			this.otherMarriageHistory = MyUtil.getIntFromString(otherMarriageHistory);
		}
	}
	public void setotherMarriageHistory(int otherMarriageHistory) {
		this.otherMarriageHistory = otherMarriageHistory;
	}
	public int getotherHeight() {
		return otherHeight;
	}
	public void setotherHeight(String otherHeight) {
		if (otherHeight!=null)
		{
			this.otherHeight = MyUtil.getIntFromString(otherHeight);
		}
	}
	public void setotherHeight(int otherHeight) {
		this.otherHeight = otherHeight;
	}
	public int getotherEducation() {
		return otherEducation;
	}
	public void setotherEducation(String otherEducation) {
		if (otherEducation!=null)
		{
			this.otherEducation = MyUtil.getIntFromString(otherEducation);
		}
	}
	public void setotherEducation(int otherEducation) {
		this.otherEducation = otherEducation;
	}
	public int getotherChild() {
		return otherChild;
	}
	public void setotherChild(String otherChild) {
		if (otherChild!=null)
		{
			this.otherChild = MyUtil.getIntFromString(otherChild);
		}
	}
	public void setotherChild(int otherChild) {
		this.otherChild = otherChild;
	}
	public int getotherAge() {
		return otherAge;
	}
	public void setotherAge(String otherAge) {
		if (otherAge!=null)
		{
			this.otherAge = MyUtil.getIntFromString(otherAge);
		}
	}
	public void setotherAge(int otherAge) {
		this.otherAge = otherAge;
	}
	public int getnationality() {
		return nationality;
	}
	public void setnationality(String nationality) {
		if (nationality!=null)
		{
			this.nationality = MyUtil.getIntFromString(nationality);
		}
	}
	public void setnationality(int nationality) {
		this.nationality = nationality;
	}
	public int getmarriage() {
		return marriage;
	}
	public void setmarriage(String marriage) {
		if (marriage!=null)
		{
			this.marriage = MyUtil.getIntFromString(marriage);
		}
	}
	public void setmarriage(int marriage) {
		this.marriage = marriage;
	}
	public int gethouse() {
		return house;
	}
	public void sethouse(String house) {
		if (house!=null)
		{
			this.house = MyUtil.getIntFromString(house);
		}
	}
	public void sethouse(int house) {
		this.house = house;
	}
	public int getheight() {
		return height;
	}
	public void setheight(String height) {
		if (height!=null)
		{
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
		if (favorite!=null)
		{
			this.favorite = MyUtil.getIntFromString(favorite);
		}
	}
	public void setfavorite(int favorite) {
		this.favorite = favorite;
	}
	public int getfamilyNo() {
		return familyNo;
	}
	public void setfamilyNo(String familyNo) {
		if (familyNo!=null)
		{
			this.familyNo = MyUtil.getIntFromString(familyNo);
		}
	}
	public void setfamilyNo(int familyNo) {
		this.familyNo = familyNo;
	}
	public int getfamily() {
		return family;
	}
	public void setfamily(String family) {
		if (family!=null)
		{
			this.family = MyUtil.getIntFromString(family);
		}
	}
	public void setfamily(int family) {
		this.family = family;
	}
	public int geteducation() {
		return education;
	}
	public void seteducation(String education) {
		if (education!=null)
		{
			this.education = MyUtil.getIntFromString(education);
		}
	}
	public void seteducation(int education) {
		this.education = education;
	}
	public int getddy() {
		return ddy;
	}
	public void setddy(String ddy) {
		if (ddy!=null)
		{
			this.ddy = MyUtil.getIntFromString(ddy);
		}
	}
	public void setddy(int ddy) {
		this.ddy = ddy;
	}
	public int getchild() {
		return child;
	}
	public void setchild(String child) {
		if (child!=null)
		{
			this.child = MyUtil.getIntFromString(child);
		}
	}
	public void setchild(int child) {
		this.child = child;
	}
	public int getcar() {
		return car;
	}
	public void setcar(String car) {
		if (car!=null)
		{
			this.car = MyUtil.getIntFromString(car);
		}
	}
	public void setcar(int car) {
		this.car = car;
	}
	public int getblood() {
		return blood;
	}
	public void setblood(String blood) {
		if (blood!=null)
		{
			this.blood = MyUtil.getIntFromString(blood);
		}
	}
	public void setblood(int blood) {
		this.blood = blood;
	}
	public String getlivingName() {
		return livingName;
	}
	/**
	 * From here to cardNo the fields are text: the string is stored as given, with no trimming or
	 * parsing. Only null is refused, so an empty string does overwrite an earlier value.
	 */
	public void setlivingName(String livingName) {
		if (livingName!=null)
		{
			this.livingName = livingName;
		}
	}
	public String getnickName() {
		return nickName;
	}
	public void setnickName(String nickName) {
		if (nickName!=null)
		{
			this.nickName = nickName;
		}
	}
	public String getunit() {
		return unit;
	}
	public void setunit(String unit) {
		if (unit!=null)
		{
			this.unit = unit;
		}
	}
	public String gettoken() {
		return token;
	}
	/**
	 * token is filled by setPropertys and cleared by recycle like any other field. If an instance
	 * is reused without recycle and the new fill yields null here, the previous token stays.
	 */
	public void settoken(String token) {
		if (token!=null)
		{
			this.token = token;
		}
	}
	public String getweibo() {
		return weibo;
	}
	public void setweibo(String weibo) {
		if (weibo!=null)
		{
			this.weibo = weibo;
		}
	}
	public String getrealName() {
		return realName;
	}
	public void setrealName(String realName) {
		if (realName!=null)
		{
			this.realName = realName;
		}
	}
	public String getprofession() {
		return profession;
	}
	public void setprofession(String profession) {
		if (profession!=null)
		{
			this.profession = profession;
		}
	}
	public String getotherLivingName() {
		return otherLivingName;
	}
	public void setotherLivingName(String otherLivingName) {
		if (otherLivingName!=null)
		{
			this.otherLivingName = otherLivingName;
		}
	}
	public String getclientID() {
		return clientID;
	}
	public void setclientID(String clientID) {
		if (clientID!=null)
		{
			this.clientID = clientID;
		}
	}
	public String getgraduated() {
		return graduated;
	}
	public void setgraduated(String graduated) {
		if (graduated!=null)
		{
			this.graduated = graduated;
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
	public String getphone() {
		return phone;
	}
	public void setphone(String phone) {
		if (phone!=null)
		{
			this.phone = phone;
		}
	}
	public String getbackground() {
		return background;
	}
	public void setbackground(String background) {
		if (background!=null)
		{
			this.background = background;
		}
	}
	public String getbirthName() {
		return birthName;
	}
	public void setbirthName(String birthName) {
		if (birthName!=null)
		{
			this.birthName = birthName;
		}
	}
	public String getcardNo() {
		return cardNo;
	}
	public void setcardNo(String cardNo) {
		if (cardNo!=null)
		{
			this.cardNo = cardNo;
		}
	}
	/*年龄*/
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
	public int getbirthCityID() {
		return birthCityID;
	}
	public void setbirthCityID(String birthCityID) {
		if (birthCityID!=null)
		{
			this.birthCityID = MyUtil.getIntFromString(birthCityID);
		}
	}
	public void setbirthCityID(int birthCityID) {
		this.birthCityID = birthCityID;
	}
	public int getbirthDoID() {
		return birthDoID;
	}
	public void setbirthDoID(String birthDoID) {
		if (birthDoID!=null)
		{
			this.birthDoID = MyUtil.getIntFromString(birthDoID);
		}
	}
	public void setbirthDoID(int birthDoID) {
		this.birthDoID = birthDoID;
	}
	/*生日*/
	public long getbirthday() {
		return birthday;
	}
	/**
	 * Parsed with the long parser, so values beyond int range survive the text path.
	 */
	public void setbirthday(String birthday) {
		if (birthday!=null)
		{
			this.birthday = MyUtil.getLongFromString(birthday);
		}
	}
	/**
	 * Takes an int and widens it into the long field. A long variable cannot be passed here
	 * without a cast, since there is no long overload, unlike setlongitude and setlatitude.
	 */
	public void setbirthday(int birthday) {
		this.birthday = birthday;
	}
	/**经度*/
	public long getlongitude() {
		return longitude;
	}
	/**
	 * Same guarded long parse as setbirthday.
	 */
	public void setlongitude(String longitude) {
		if (longitude!=null)
		{
			this.longitude = MyUtil.getLongFromString(longitude);
		}
	}
	/**
	 * Direct long assignment; a plain int argument also widens into this overload.
	 */
	public void setlongitude(long longitude) {
		this.longitude = longitude;
	}
	/**纬度*/
	public long getlatitude() {
		return latitude;
	}
	/**
	 * Same guarded long parse as setlongitude.
	 */
	public void setlatitude(String latitude) {
		if (latitude!=null)
		{
			this.latitude = MyUtil.getLongFromString(latitude);
		}
	}
	public void setlatitude(long latitude) {
		this.latitude = latitude;
	}
	public double getotherMoney() {
		return otherMoney;
	}
	/**
	 * Text goes through MyUtil.getDoubleFromString. There is no int overload, so setotherMoney(5)
	 * widens to the double overload below and stores 5.0.
	 */
	public void setotherMoney(String otherMoney) {
		if (otherMoney!=null)
		{
			this.otherMoney =MyUtil.getDoubleFromString(otherMoney);
		}
	}
	public void setotherMoney(double otherMoney) {
		this.otherMoney = otherMoney;
	}

	/**
	 * Reads keys spelled exactly as the field names, including "Id" with a capital I.
	 * JSONObject.get is a case-sensitive map lookup, so a key spelled differently is not picked
	 * up. Each raw value becomes a String through MyUtil.getStrWithObj and goes to the String
	 * setter, which does any numeric parsing itself.
	 */
	public void setPropertys(JSONObject obj)
	{
		// A null obj leaves every field unchanged.
		if (obj!=null)
		{
			// Each setter writes only its own field, so the order of these calls does not matter.
			// When getStrWithObj returns null, that setter skips it and the field keeps what it
			// held before this call.
			this.setbackground(MyUtil.getStrWithObj(obj.get("background")));
			this.setbirthName(MyUtil.getStrWithObj(obj.get("birthName")));
			this.setcardNo(MyUtil.getStrWithObj(obj.get("cardNo")));
			this.setage(MyUtil.getStrWithObj(obj.get("age")));
			this.setbirthCityID(MyUtil.getStrWithObj(obj.get("birthCityID")));
			this.setbirthDoID(MyUtil.getStrWithObj(obj.get("birthDoID")));
			this.setbirthday(MyUtil.getStrWithObj(obj.get("birthday")));
			this.setclientID(MyUtil.getStrWithObj(obj.get("clientID")));
			this.setblood(MyUtil.getStrWithObj(obj.get("blood")));
			this.setcar(MyUtil.getStrWithObj(obj.get("car")));
			this.setchild(MyUtil.getStrWithObj(obj.get("child")));
			this.setddy(MyUtil.getStrWithObj(obj.get("ddy")));
			this.seteducation(MyUtil.getStrWithObj(obj.get("education")));
			this.setfamily(MyUtil.getStrWithObj(obj.get("family")));
			this.setfamilyNo(MyUtil.getStrWithObj(obj.get("familyNo")));
			this.setfavorite(MyUtil.getStrWithObj(obj.get("favorite")));
			this.setgraduated(MyUtil.getStrWithObj(obj.get("graduated")));
			this.setheight(MyUtil.getStrWithObj(obj.get("height")));
			this.sethouse(MyUtil.getStrWithObj(obj.get("house")));
			this.setlatitude(MyUtil.getStrWithObj(obj.get("latitude")));
			this.setlongitude(MyUtil.getStrWithObj(obj.get("longitude")));
			this.setlivingName(MyUtil.getStrWithObj(obj.get("livingName")));
			this.setmarriage(MyUtil.getStrWithObj(obj.get("marriage")));
			this.setnationality(MyUtil.getStrWithObj(obj.get("nationality")));
			this.setnickName(MyUtil.getStrWithObj(obj.get("nickName")));
			this.setotherAge(MyUtil.getStrWithObj(obj.get("otherAge")));
			this.setotherChild(MyUtil.getStrWithObj(obj.get("otherChild")));
			this.setotherEducation(MyUtil.getStrWithObj(obj.get("otherEducation")));
			this.setotherHeight(MyUtil.getStrWithObj(obj.get("otherHeight")));
			this.setotherLivingName(MyUtil.getStrWithObj(obj.get("otherLivingName")));
			this.setotherMarriageHistory(MyUtil.getStrWithObj(obj.get("otherMarriageHistory")));
			this.setotherMoney(MyUtil.getStrWithObj(obj.get("otherMoney")));
			this.setphone(MyUtil.getStrWithObj(obj.get("phone")));
			this.setphoto(MyUtil.getStrWithObj(obj.get("photo")));
			this.setprofession(MyUtil.getStrWithObj(obj.get("profession")));
			this.setrealName(MyUtil.getStrWithObj(obj.get("realName")));
			this.setreligion(MyUtil.getStrWithObj(obj.get("religion")));
			this.setsex(MyUtil.getStrWithObj(obj.get("sex")));
			this.setstarPlace(MyUtil.getStrWithObj(obj.get("starPlace")));
			this.setunit(MyUtil.getStrWithObj(obj.get("unit")));
			this.setweibo(MyUtil.getStrWithObj(obj.get("weibo")));
			this.setweight(MyUtil.getStrWithObj(obj.get("weight")));
			this.setisVIP(MyUtil.getStrWithObj(obj.get("isVIP")));
			// "Id" here is distinct from "userID" two lines below; both are read, into their own
			// fields.
			this.setId(MyUtil.getStrWithObj(obj.get("Id")));
			this.settoken(MyUtil.getStrWithObj(obj.get("token")));
			this.setuserID(MyUtil.getStrWithObj(obj.get("userID")));
			this.setotherLivingArea(MyUtil.getStrWithObj(obj.get("otherLivingArea")));
		}
	}

	
	/**
	 * Restores each of the 47 fields to the default its declaration gives, so a recycled instance
	 * reads the same as a new one. Call it before setPropertys when reusing an instance, because
	 * setPropertys leaves unchanged any field it cannot set.
	 */
	public void recycle()
	{
		this.cardNo = "";
		this.background = "";
		this.birthName = "";
		this.age = 0;
		this.birthCityID = 0;
		this.birthDoID = 0;
		this.birthday = 0;
		this.clientID = "";
		this.blood = 0;
		this.car = 0;
		this.child = 0;
		this.ddy = 0;
		this.education = 0;
		this.family = 0;
		this.familyNo = 0;
		this.favorite = 0;
		this.graduated = "";
		this.height = 0;
		this.house = 0;
		this.latitude = 0;
		this.longitude = 0;
		this.livingName = "";
		this.marriage = 0;
		this.nationality = 0;
		this.nickName = "";
		this.otherAge = 0;
		this.otherChild = 0;
		this.otherEducation = 0;
		this.otherHeight = 0;
		this.otherLivingName = "";
		this.otherMarriageHistory = 0;
		// Reset to 0.0 as a double, matching the declared default.
		this.otherMoney = 0;
		this.phone = "";
		this.photo = "";
		this.profession = "";
		this.realName = "";
		this.religion = 0;
		this.sex = 0;
		this.starPlace = 0;
		this.unit = "";
		this.weibo = "";
		this.weight = 0;
		this.isVIP = 0;
		this.Id = 0;
		// The token is cleared along with the profile data.
		this.token = "";
		this.userID = 0;
		this.otherLivingArea = 0;
	}
}
