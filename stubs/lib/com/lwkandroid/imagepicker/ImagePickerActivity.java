// Replacement for the unserved library com.lwkandroid.imagepicker, written for this app's calls:
// a screen with no view of its own: it opens the system's image chooser (with the camera offered
// when asked), copies the chosen image (a content/file Uri, or the camera's thumbnail Bitmap in
// the "data" extra) to a file in the cache dir and returns it as a one-element ImageBean list
// under ImagePicker.INTENT_RESULT_DATA with RESULT_OK; a cancelled or unreadable pick returns
// RESULT_CANCELED. Must be declared in the manifest.
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lwkandroid.imagepicker.data.ImageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    static final String EXTRA_NEED_CAMERA = "needCamera";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pick, null);
        if (getIntent().getBooleanExtra(EXTRA_NEED_CAMERA, false)) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = resultCode == RESULT_OK && data != null ? save(data) : null;
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ImageBean bean = new ImageBean();
            bean.setImagePath(path);
            ArrayList<ImageBean> beans = new ArrayList<>();
            beans.add(bean);
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.INTENT_RESULT_DATA, beans));
        }
        finish();
    }

    /** Writes the picked image to a new cache file and returns its path, or null if it cannot be read. */
    private String save(Intent data) {
        Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
        if (data.getData() == null && !(thumbnail instanceof Bitmap)) return null;
        File dir = new File(getCacheDir(), "imagepicker");
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (data.getData() == null) {
                ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
                return file.getAbsolutePath();
            }
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
