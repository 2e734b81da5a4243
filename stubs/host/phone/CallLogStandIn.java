// Stand-in for the phone's call log provider (authority call_log), which Robolectric does not
// have: the calls recorded in it answer CallLog.Calls queries, with their selection and sort order
// run for real on an in-memory SQLite database.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog.Calls;

public class CallLogStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (" + Calls._ID + " INTEGER PRIMARY KEY, " + Calls.NUMBER
                + " TEXT, " + Calls.TYPE + " INTEGER, " + Calls.DURATION + " INTEGER, " + Calls.DATE
                + " INTEGER)");
        return true;
    }

    private void checkUri(Uri uri) {
        if (!uri.equals(Calls.CONTENT_URI)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        checkUri(uri);
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update always throw here, unlike the platform provider, which supports both.
        throw new UnsupportedOperationException("The app does not delete calls");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not change calls");
    }

    @Override
    public String getType(Uri uri) {
        return Calls.CONTENT_TYPE;
    }
}
