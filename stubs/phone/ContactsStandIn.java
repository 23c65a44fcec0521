// Stand-in for the phone's contacts provider, used by the tests (not part of the app). It answers
// the phone-number URI that the phone's contact picker hands back with its number and display name.
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {
    private static final List<String[]> contacts = new ArrayList<>();

    /** Adds a contact; returns the URI the contact picker would return for its number. */
    public static Uri add(String name, String number) {
        synchronized (contacts) {
            contacts.add(new String[] { name, number });
            return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(contacts.size()));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME });
        synchronized (contacts) {
            int index = Integer.parseInt(uri.getLastPathSegment()) - 1;
            if (index >= 0 && index < contacts.size())
                cursor.addRow(new Object[] { contacts.get(index)[1], contacts.get(index)[0] });
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
