/*
 * Stand-in for the EasyImage library's EasyImage (pl.aprilapps.easyphotopicker): opens the system
 * document chooser for an image and turns the chooser's result into a File. A file:// result is
 * used as it is; a content:// result is copied into <cache dir>/EasyImage first. The stand-in
 * offers documents only (no camera entry in the chooser).
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class EasyImage {

    public enum ImageSource {
        DOCUMENTS
    }

    private static final int REQ_PICK_PICTURE_FROM_DOCUMENTS = 7458;

    /**
     * The type the caller passed to the last chooser; it is handed back with the result.
     */
    private static int lastType;

    public static void openChooserWithDocuments(Activity activity, String chooserTitle, int type) {
        lastType = type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), REQ_PICK_PICTURE_FROM_DOCUMENTS);
    }

    /**
     * Ignores results of other requests and cancelled picks.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        if (requestCode != REQ_PICK_PICTURE_FROM_DOCUMENTS || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null || data.getData() == null) {
            callbacks.onImagePickerError(new IOException("No image in the picker result"), ImageSource.DOCUMENTS, lastType);
            return;
        }
        try {
            File file = pickedFile(activity, data.getData());
            callbacks.onImagePicked(file, ImageSource.DOCUMENTS, lastType);
        } catch (IOException e) {
            callbacks.onImagePickerError(e, ImageSource.DOCUMENTS, lastType);
        }
    }

    private static File pickedFile(Activity activity, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = activity.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (extension == null) {
            extension = "jpg";
        }
        File dir = new File(activity.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, UUID.randomUUID().toString() + "." + extension);
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }
}
