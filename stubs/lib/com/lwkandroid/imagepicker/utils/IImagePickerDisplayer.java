// Replacement for the unserved library com.lwkandroid.imagepicker, written for this app's calls:
// how the library's own image grid would load thumbnails. The system picker shows its own grid
// here, so the picker keeps the displayer it is given but has nothing to hand it.
package com.lwkandroid.imagepicker.utils;

import android.content.Context;
import android.widget.ImageView;

public interface IImagePickerDisplayer {
    void display(Context context, String url, ImageView imageView, int maxWidth, int maxHeight);

    void display(Context context, String url, ImageView imageView, int placeHolder, int errorHolder, int maxWidth, int maxHeight);
}
