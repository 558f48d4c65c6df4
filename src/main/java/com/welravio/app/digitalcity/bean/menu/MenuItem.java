/*
 * The private Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * so a field added to one must be added at the same place in the other, or every later value is
 * read from the wrong slot.
 */
package com.welravio.app.digitalcity.bean.menu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a sliding menu: title, description, icon names under th.jx.feed.menu.images, whether
 * it is the page shown first, and the target it opens. Handed to MenuFragment as a Parcelable.
 */
public class MenuItem implements Parcelable {
	private String title;
	private String description;
	private String leftIcon;
	private String rightIcon;
	private boolean isDefault;
	private TargetView targetView;

	public MenuItem() {
	}

	private MenuItem(Parcel in) {
		title = in.readString();
		description = in.readString();
		leftIcon = in.readString();
		rightIcon = in.readString();
		// isDefault travels as an int, 1 for true and 0 for false, and any nonzero value reads
		// back true.
		isDefault = in.readInt() != 0;
		// TargetView's class loader lets readParcelable find its CREATOR; a null target reads back
		// as null.
		targetView = in.readParcelable(TargetView.class.getClassLoader());
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public String getLeftIcon() {
		return leftIcon;
	}

	public void setLeftIcon(String leftIcon) {
		this.leftIcon = leftIcon;
	}

	public String getRightIcon() {
		return rightIcon;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public TargetView getTargetView() {
		return targetView;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(leftIcon);
		dest.writeString(rightIcon);
		dest.writeInt(isDefault ? 1 : 0);
		dest.writeParcelable(targetView, flags);
	}

	/**
	 * The Parcel framework looks up this static field by its name to rebuild items and arrays of
	 * them.
	 */
	public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {
		@Override
		public MenuItem createFromParcel(Parcel in) {
			return new MenuItem(in);
		}

		@Override
		public MenuItem[] newArray(int size) {
			return new MenuItem[size];
		}
	};
}
