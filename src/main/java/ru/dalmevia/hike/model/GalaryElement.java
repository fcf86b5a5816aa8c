/*
 * Three strings describe one image. writeToParcel and the private Parcel constructor move them in
 * the same order, and CREATOR uses that constructor to rebuild elements on the receiving side.
 */
package ru.dalmevia.hike.model;

import android.os.Parcel;
import android.os.Parcelable;

// One image of a point's gallery; Parcelable, since a list of them goes to GalaryActivity in an Intent.
public class GalaryElement implements Parcelable {
	private String fullImagePath;
	private String previewImagePath;
	private String imageName;

	public GalaryElement() {
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them, so any new field has to
	 * be added at the same position in both methods.
	 */
	private GalaryElement(Parcel in) {
		fullImagePath = in.readString();
		previewImagePath = in.readString();
		imageName = in.readString();
	}

	public String getFullImagePath() {
		return fullImagePath;
	}

	public void setFullImagePath(String fullImagePath) {
		this.fullImagePath = fullImagePath;
	}

	public String getPreviewImagePath() {
		return previewImagePath;
	}

	public void setPreviewImagePath(String previewImagePath) {
		this.previewImagePath = previewImagePath;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fullImagePath);
		dest.writeString(previewImagePath);
		dest.writeString(imageName);
	}

	public static final Parcelable.Creator<GalaryElement> CREATOR = new Parcelable.Creator<GalaryElement>() {
		public GalaryElement createFromParcel(Parcel in) {
			return new GalaryElement(in);
		}

		public GalaryElement[] newArray(int size) {
			return new GalaryElement[size];
		}
	};
}
