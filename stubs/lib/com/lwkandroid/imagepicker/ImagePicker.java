// Replacement for the unserved library com.lwkandroid.imagepicker, written for this app's calls:
// a builder that opens ImagePickerActivity for result; the caller's onActivityResult receives the
// picked images as an ArrayList<ImageBean> extra named INTENT_RESULT_DATA ("ImageBeans").
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.utils.IImagePickerDisplayer;

public class ImagePicker {
    public static final String INTENT_RESULT_DATA = "ImageBeans";

    private boolean needCamera;
    private ImagePickType pickType = ImagePickType.SINGLE;
    private IImagePickerDisplayer displayer;

    /** Whether the chooser also offers taking a photo with the camera. */
    public ImagePicker needCamera(boolean needCamera) {
        this.needCamera = needCamera;
        return this;
    }

    public ImagePicker pickType(ImagePickType pickType) {
        this.pickType = pickType;
        return this;
    }

    public ImagePicker displayer(IImagePickerDisplayer displayer) {
        this.displayer = displayer;
        return this;
    }

    /**
     * Unlike the library, this stub passes on only needCamera; pick type and displayer change
     * nothing.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                .putExtra(ImagePickerActivity.EXTRA_NEED_CAMERA, needCamera), requestCode);
    }
}
