// Stand-in for the esafirm image picker (com.esafirm.imagepicker): picks through the platform's own picking intent.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    static final String EXTRA_SINGLE = "imagepicker.single";
    static final String EXTRA_TITLE = "imagepicker.title";
    static final String EXTRA_RESULT_PATHS = "imagepicker.result.paths";

    private boolean single;
    private ReturnMode returnMode = ReturnMode.NONE;
    private boolean folderMode;
    private String folderTitle;
    private String imageTitle;

    ImagePicker() {
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker();
    }

    public ImagePicker single() {
        single = true;
        return this;
    }

    public ImagePicker returnMode(ReturnMode mode) {
        // The mode is stored but never read here, so the stub returns as soon as the platform
        // picker does, unlike the library, where NONE waits for the user to confirm.
        returnMode = mode;
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        folderTitle = title;
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        imageTitle = title;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(EXTRA_SINGLE, single);
        // Folder mode only chooses which title the chooser shows; unlike the library, no folder
        // view is offered.
        intent.putExtra(EXTRA_TITLE, folderMode && folderTitle != null ? folderTitle : imageTitle);
        return intent;
    }

    /** The picked images, or null when the result carries none. */
    public static List<Image> getImages(Intent intent) {
        if (intent == null) return null;
        ArrayList<String> paths = intent.getStringArrayListExtra(EXTRA_RESULT_PATHS);
        if (paths == null) return null;
        List<Image> images = new ArrayList<>();
        for (String path : paths) images.add(new Image(new File(path).getName(), path));
        return images;
    }
}
