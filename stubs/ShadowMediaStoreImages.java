/*
 * Stand-in for the media store's images under Robolectric, whose own getBitmap returns a blank
 * bitmap whatever the Uri holds. Registered in src/test/resources/robolectric.properties.
 * getBitmap decodes what the ContentResolver opens for the Uri; insertImage keeps a copy of the
 * image file and returns its Uri, so that the Uri reads back.
 */
package stubs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        File source = new File(imagePath);
        if (!source.exists()) {
            throw new FileNotFoundException(imagePath);
        }
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
            dir.mkdirs();
            File copy = File.createTempFile("image", ".jpg", dir);
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Uri.fromFile(copy).toString();
        } catch (IOException e) {
            return null;
        }
    }
}
