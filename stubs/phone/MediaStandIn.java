// Stand-in for the phone's media provider, used by the tests (not part of the app). It answers the
// content URI that the gallery picker hands back, or one that another app shares a file under, with
// the file's display name, size, type and bytes.
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MediaStandIn extends ContentProvider {
    private static final List<Object[]> files = new ArrayList<>();

    /** Adds a picture to the gallery; returns the URI the gallery picker would return for it. */
    public static Uri add(String displayName, String mimeType, byte[] bytes) throws IOException {
        File file = File.createTempFile("media", null);
        Files.write(file.toPath(), bytes);
        synchronized (files) {
            files.add(new Object[] { displayName, mimeType, file });
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(files.size()));
        }
    }

    /** Adds a file as a file-sharing app hands it over: content://media/share/<n>/<displayName>. */
    public static Uri share(String displayName, String mimeType, byte[] bytes) throws IOException {
        return Uri.parse("content://media/share/" + add(displayName, mimeType, bytes).getLastPathSegment() + "/" + displayName);
    }

    /** The number in the address: its last segment, or the one after share/. */
    private static String number(Uri uri) {
        return "share".equals(uri.getPathSegments().get(0)) ? uri.getPathSegments().get(1) : uri.getLastPathSegment();
    }

    private static Object[] find(Uri uri) {
        synchronized (files) {
            int index = Integer.parseInt(number(uri)) - 1;
            return index >= 0 && index < files.size() ? files.get(index) : null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] entry = find(uri);
        if (entry != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (OpenableColumns.DISPLAY_NAME.equals(columns[i]))
                    row[i] = entry[0];
                else if (OpenableColumns.SIZE.equals(columns[i]))
                    row[i] = ((File) entry[2]).length();
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        if (!number(uri).matches("\\d+"))
            return "vnd.android.cursor.dir/image"; // the gallery itself, asked when its picker starts
        Object[] entry = find(uri);
        return entry == null ? null : (String) entry[1];
    }

    /** The scan asked for when a file is handed to the camera: the file keeps its own address. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] entry = find(uri);
        if (entry == null)
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open((File) entry[2], ParcelFileDescriptor.MODE_READ_ONLY);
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
