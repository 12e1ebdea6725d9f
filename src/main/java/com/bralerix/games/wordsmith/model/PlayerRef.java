/*
 * Describes a player to invite; it is built from a picker's result intent or from a parcel.
 * Equality and hashing use only the type and value, so the display name and image URL do not
 * affect sets or maps.
 */
package com.bralerix.games.wordsmith.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player to invite: known by player id, or by a typed player name.
 */
public class PlayerRef implements Parcelable {

	public enum RefType {
		PLAYER_ID, PLAYER_NAME
	}

	private String mDisplayName;
	private String mValue;
	private RefType mType;
	private String mImageUrl;

	public PlayerRef(String displayName, String value, RefType type) {
		mDisplayName = displayName;
		mValue = value;
		mType = type;
	}

	/**
	 * The player a picker returned in its result extras, or null when there is none.
	 */
	public static PlayerRef createFrom(Intent data) {
		// A missing intent, type or value yields null, while the display name and picture URL may
		// be absent.
		String type = data == null ? null : data.getStringExtra("type");
		if (type == null || data.getStringExtra("value") == null) {
			return null;
		}
		// valueOf throws IllegalArgumentException when the type extra is not a RefType name.
		PlayerRef ref = new PlayerRef(data.getStringExtra("displayName"), data.getStringExtra("value"),
				RefType.valueOf(type));
		ref.setImageUrl(data.getStringExtra("pictureUrl"));
		return ref;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getValue() {
		return mValue;
	}

	public RefType getType() {
		return mType;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	@Override
	public boolean equals(Object o) {
		// A PLAYER_ID and a PLAYER_NAME with the same value are not equal, and the other ref's
		// value must not be null.
		return o instanceof PlayerRef && ((PlayerRef) o).mType == mType && ((PlayerRef) o).mValue.equals(mValue);
	}

	@Override
	public int hashCode() {
		// Hashing the value alone stays consistent with equals, which requires equal values.
		return mValue.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel, and the type is
		// written as its enum name.
		dest.writeString(mDisplayName);
		dest.writeString(mValue);
		dest.writeString(mType.name());
		dest.writeString(mImageUrl);
	}

	public static final Creator<PlayerRef> CREATOR = new Creator<PlayerRef>() {
		@Override
		public PlayerRef createFromParcel(Parcel in) {
			// Java evaluates constructor arguments left to right, so these reads follow the write
			// order.
			PlayerRef ref = new PlayerRef(in.readString(), in.readString(), RefType.valueOf(in.readString()));
			ref.setImageUrl(in.readString());
			return ref;
		}

		@Override
		public PlayerRef[] newArray(int size) {
			return new PlayerRef[size];
		}
	};
}
