// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// does not have: the contacts put into it answer the app's two queries, ContactsContract.Contacts
// and CommonDataKinds.Phone, with their selection and sort order run for real on an in-memory
// SQLite database, and each contact's photo is served at its photo_uri.
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY, "
                + Contacts.DISPLAY_NAME + " TEXT, " + Contacts.PHOTO_URI + " TEXT, "
                + Contacts.HAS_PHONE_NUMBER + " INTEGER)");
        db.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY, "
                + Phone.CONTACT_ID + " INTEGER, " + Phone.NUMBER + " TEXT)");
        db.execSQL("CREATE TABLE photos (contact_id INTEGER PRIMARY KEY, data BLOB)");
        return true;
    }

    /**
     * Puts a contact on the phone, with an optional photo (image file bytes; an empty one cannot be
     * opened, like a photo whose file is gone) and its numbers.
     */
    public long addContact(String name, byte[] photo, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        contact.put(Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
        long id = db.insert("contacts", null, contact);
        if (photo != null) {
            ContentValues photoRow = new ContentValues();
            photoRow.put("contact_id", id);
            photoRow.put("data", photo);
            db.insert("photos", null, photoRow);
            ContentValues uri = new ContentValues();
            uri.put(Contacts.PHOTO_URI, Uri.withAppendedPath(
                    Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(id)),
                    Contacts.Photo.CONTENT_DIRECTORY).toString());
            db.update("contacts", uri, Contacts._ID + " = ?", new String[]{String.valueOf(id)});
        }
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            db.insert("phones", null, phone);
        }
        return id;
    }

    private String table(Uri uri) {
        if (uri.equals(Contacts.CONTENT_URI)) {
            return "contacts";
        }
        if (uri.equals(Phone.CONTENT_URI)) {
            return "phones";
        }
        // Only the Contacts and Phone content URIs resolve here, and any other, such as
        // RawContacts or Data, throws. The platform contacts provider serves those as well.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // content://com.android.contacts/contacts/<id>/photo
        String id = uri.getPathSegments().get(1);
        Cursor cursor = db.query("photos", new String[]{"data"}, "contact_id = ?", new String[]{id},
                null, null, null);
        try {
            if (!cursor.moveToFirst() || cursor.getBlob(0).length == 0) {
                throw new FileNotFoundException("No photo for " + uri);
            }
            File file = new File(getContext().getCacheDir(), "contact-photo-" + id);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(cursor.getBlob(0));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets the contacts directory type here, whereas the platform gives the Phone
        // URI its own type.
        return ContactsContract.Contacts.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update always throw here, while the platform provider supports them
        // for callers holding the write-contacts permission.
        throw new UnsupportedOperationException("The app does not write contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not delete contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not change contacts");
    }
}
