package com.welravio.app.digitalcity.bean.category;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One filter of a filter page: the request key it sets, its label, and the values to choose from.
 * A value's "value" is raw JSON, spliced into the request as "key":value.
 */
public class FilterItem implements Parcelable {
	private String key;
	private String title;
	private Value[] values;

	public FilterItem() {
	}

	private FilterItem(Parcel in) {
		key = in.readString();
		title = in.readString();
		values = in.createTypedArray(Value.CREATOR);
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public Value[] getValues() {
		return values;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(title);
		dest.writeTypedArray(values, flags);
	}

	public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
		@Override
		public FilterItem createFromParcel(Parcel in) {
			return new FilterItem(in);
		}

		@Override
		public FilterItem[] newArray(int size) {
			return new FilterItem[size];
		}
	};

	/**
	 * One choice of a filter: its label and its raw JSON value.
	 */
	public static class Value implements Parcelable {
		private String title;
		private String value;

		public Value() {
		}

		private Value(Parcel in) {
			title = in.readString();
			value = in.readString();
		}

		public String getTitle() {
			return title;
		}

		public String getValue() {
			return value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(value);
		}

		public static final Parcelable.Creator<Value> CREATOR = new Parcelable.Creator<Value>() {
			@Override
			public Value createFromParcel(Parcel in) {
				return new Value(in);
			}

			@Override
			public Value[] newArray(int size) {
				return new Value[size];
			}
		};
	}
}
