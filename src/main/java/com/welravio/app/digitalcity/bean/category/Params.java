package com.welravio.app.digitalcity.bean.category;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a content page is built from: the category id, the page flavor (listContent, gridContent,
 * postListContent, followListContent...) and, for a filter page, its filters. Handed to the
 * fragments as a Parcelable argument.
 */
public class Params implements Parcelable {
	private String id;
	private String flavor;
	private FilterItem[] filters;

	public Params() {
	}

	private Params(Parcel in) {
		id = in.readString();
		flavor = in.readString();
		filters = in.createTypedArray(FilterItem.CREATOR);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlavor() {
		return flavor;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public FilterItem[] getFilters() {
		return filters;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(flavor);
		dest.writeTypedArray(filters, flags);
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
