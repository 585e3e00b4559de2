/*
 * Parcelable that carries an id, a title and a color between components in an Intent.
 */
package com.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

// ActionSheetActivity的一个按钮：Id返回给调用者，color 0 灰色 / 1 普通
public class ActionItem implements Parcelable {
	public int Id = 0;
	public String title = "";
	public int color = 0;

	public ActionItem(int Id, String title, int color) {
		this.Id = Id;
		this.title = title;
		this.color = color;
	}

	public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {

		@Override
		public ActionItem[] newArray(int size) {
			return new ActionItem[size];
		}

		@Override
		public ActionItem createFromParcel(Parcel in) {
			// The read order must match writeToParcel: an int, then a string, then an int.
			return new ActionItem(in.readInt(), in.readString(), in.readInt());
		}
	};

	@Override
	public int describeContents() {
		// Holds no file descriptors, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeString(title);
		dest.writeInt(color);
	}
}
