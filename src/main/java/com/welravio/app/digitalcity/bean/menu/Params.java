package com.welravio.app.digitalcity.bean.menu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Params of a menu target: the menu id (sent with the category request) and the page flavor of a
 * "content" target.
 */
public class Params implements Parcelable {
	private String id;
	private String flavor;

	public Params() {
	}

	private Params(Parcel in) {
		id = in.readString();
		flavor = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getFlavor() {
		return flavor;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(flavor);
	}

	public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
		@Override
		public Params createFromParcel(Parcel in) {
			return new Params(in);
		}

		@Override
		public Params[] newArray(int size) {
			return new Params[size];
		}
	};
}
