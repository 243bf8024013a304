// Stand-in for the system's media provider (authority "media"), the host's part: Robolectric has no
// MediaStore. Images only: content://media/external/images/media (which is both
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI and getContentUri("external")) and its items
// .../media/<id>; thumbnails (content://media/external/images/thumbnails) are never kept, so that query
// answers no rows and readers (Glide) open the image itself. Rows live in an in-memory SQLite database;
// each row's file is a real file under Environment.getExternalStorageDirectory()/<relative_path>/<_display_name>.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Image rows sit in a SQLite table held only in memory, each with its real file's path in the DATA
 * column. openFile, getType and delete find a row by the id at the end of the item uri. Unlike the
 * system provider, rows do not outlive this provider instance, so after it is created again the
 * files remain on disk with no uri pointing at them.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String TABLE = "images";
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final int THUMBNAILS = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "external/images/media/#", IMAGE_ID);
        MATCHER.addURI(AUTHORITY, "external/images/thumbnails", THUMBNAILS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                + MediaStore.MediaColumns.RELATIVE_PATH + " TEXT, "
                + MediaStore.MediaColumns.DATA + " TEXT, "
                + MediaStore.MediaColumns.DATE_ADDED + " INTEGER)");
        return true;
    }

    /** Needs DISPLAY_NAME and RELATIVE_PATH (e.g. "DCIM/SinglePhotoFrame"); creates the empty file. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        String name = values == null ? null : values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String relativePath = values == null ? null : values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (name == null || relativePath == null) {
            throw new IllegalArgumentException("DISPLAY_NAME and RELATIVE_PATH are required");
        }
        if (!relativePath.endsWith("/")) {
            relativePath = relativePath + "/";
        }
        // A display name already used in the folder reuses the existing file here and gives two
        // rows for one file, whereas the system provider picks a new unique name.
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
        File file = new File(dir, name);
        try {
            dir.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = db.insert(TABLE, null, row);
        if (id == -1) {
            return null;
        }
        Uri itemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        notifyChange(itemUri);
        return itemUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case IMAGES:
                cursor = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case IMAGE_ID:
                cursor = db.query(TABLE, projection, withId(selection), withId(uri, selectionArgs),
                        null, null, sortOrder);
                break;
            case THUMBNAILS:
                return new MatrixCursor(projection != null ? projection : new String[]{MediaStore.Images.Thumbnails.DATA});
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, MediaStore.MediaColumns.DATA);
        if (path == null) {
            throw new FileNotFoundException("No item for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** Removes the item's row and its file; only item uris are handled. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != IMAGE_ID) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        String path = column(uri, MediaStore.MediaColumns.DATA);
        int count = db.delete(TABLE, withId(selection), withId(uri, selectionArgs));
        if (count > 0) {
            if (path != null) {
                new File(path).delete();
            }
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return "vnd.android.cursor.dir/image";
            case IMAGE_ID:
                return column(uri, MediaStore.MediaColumns.MIME_TYPE);
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and report zero rows here, unlike the system provider, which
        // writes the given columns into the matching rows.
        return 0;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    /** The value of one column of an item uri's row, or null when there is no such row. */
    private String column(Uri uri, String column) {
        if (MATCHER.match(uri) != IMAGE_ID) {
            return null;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{column}, withId(null), withId(uri, null),
                null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static String withId(String selection) {
        String byId = MediaStore.MediaColumns._ID + " = ?";
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    private static String[] withId(Uri uri, String[] selectionArgs) {
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[1 + extra];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
