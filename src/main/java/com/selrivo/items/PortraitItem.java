/*
 * Holds one portrait photo record filled from an org.json.simple object; FullURL is set only
 * through its own setter, never by setPropertys.
 */
package com.selrivo.items;

import org.json.simple.JSONObject;

public class PortraitItem {
	private String photoIdx = "", photoFileName = "", FullURL = "", regDate = "";

	public String getPhotoIdx() {
		return photoIdx;
	}

	public void setPhotoIdx(String photoIdx) {
		if (photoIdx != null) {
			this.photoIdx = photoIdx;
		}
	}

	public String getPhotoFileName() {
		return photoFileName;
	}

	public void setPhotoFileName(String photoFileName) {
		if (photoFileName != null) {
			this.photoFileName = photoFileName;
		}
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		if (regDate != null) {
			this.regDate = regDate;
		}
	}

	public String getFullURL() {
		return FullURL;
	}

	/**
	 * Unlike the other setters, this one stores null as given, so getFullURL can return null.
	 */
	public void setFullURL(String fullURL) {
		FullURL = fullURL;
	}

	/**
	 * Each value is cast to String, so a number here throws ClassCastException. A missing key
	 * gives null, which the setter ignores.
	 */
	public void setPropertys(JSONObject obj) {
		if (obj != null) {
			setPhotoIdx((String) obj.get("photoIdx"));
			setPhotoFileName((String) obj.get("photoFileName"));
			setRegDate((String) obj.get("regDate"));
		}
	}

}
