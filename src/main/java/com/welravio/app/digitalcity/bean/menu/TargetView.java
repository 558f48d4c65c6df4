package com.welravio.app.digitalcity.bean.menu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a menu row opens: type "native" builds a page, flavor names which (category, content,
 * login, barcode, setting), and params carry the menu id and the page flavor.
 */
public class TargetView implements Parcelable {
	private String title;
	private String type;
	private String flavor;
	private Params params;

	public TargetView() {
	}

	private TargetView(Parcel in) {
		title = in.readString();
		type = in.readString();
		flavor = in.readString();
		params = in.readParcelable(Params.class.getClassLoader());
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getFlavor() {
		return flavor;
	}

	public Params getParams() {
		return params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(type);
		dest.writeString(flavor);
		dest.writeParcelable(params, flags);
	}

	public static final Parcelable.Creator<TargetView> CREATOR = new Parcelable.Creator<TargetView>() {
		@Override
		public TargetView createFromParcel(Parcel in) {
			return new TargetView(in);
		}

		@Override
		public TargetView[] newArray(int size) {
			return new TargetView[size];
		}
	};
}
