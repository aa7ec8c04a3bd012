// Replacement for the unserved library com.lwkandroid.imagepicker, written for this app's calls:
// one picked image, handed back as a Parcelable in the result list.
package com.lwkandroid.imagepicker.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable {
    /** Path of a local file holding the image. */
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            ImageBean bean = new ImageBean();
            bean.imagePath = source.readString();
            return bean;
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
