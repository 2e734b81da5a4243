// Stand-in for the phone's reading of a contact photo: Robolectric's MediaStore.Images.Media
// getBitmap hands back a blank bitmap without opening the photo, so this shadow opens it through
// the content resolver and decodes it, as the phone does, and fails when it cannot be opened.
package phone;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowPhotoRead {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream photo = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(photo);
        }
    }
}
