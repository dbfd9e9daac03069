/*
 * Stand-in for the EasyImage library's DefaultCallback: receives the picked image file, or the
 * error that stopped the pick, from EasyImage.handleActivityResult.
 */
package pl.aprilapps.easyphotopicker;

import java.io.File;

public abstract class DefaultCallback {

    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);
}
