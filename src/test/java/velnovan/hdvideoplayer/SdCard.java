package velnovan.hdvideoplayer;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;
import static velnovan.hdvideoplayer.AppTestSupport.app;
import static velnovan.hdvideoplayer.AppTestSupport.dialog;

/**
 * A removable card for the tests that run with {@code @Config(shadows = SdCard.Volumes.class)}: the
 * app gets a second files directory on a removable volume whose root is the folder that holds the
 * test's files, so every video counts as on the card, and a documents provider serves that root as
 * the tree {@link #TREE}, which the user picks in the folder picker.
 */
final class SdCard {

    static final String AUTHORITY = "com.android.externalstorage.documents";
    static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "1A2B-3C4D:");

    private SdCard() {
    }

    /** The volume root: the first two segments of the app's external cache folder. */
    static File root() {
        String[] segs = app().getExternalCacheDir().getPath().split("/");
        return new File("/" + segs[1] + "/" + segs[2]);
    }

    /** Registers the provider; the card has no persisted grant yet. */
    static void insert() {
        Robolectric.buildContentProvider(Provider.class).create(AUTHORITY);
    }

    /** The user goes on from the hint dialog and picks the card's root in the folder picker. */
    static void grant(Activity activity) {
        dialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(TREE));
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Volumes extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File card = new File(root(), "card/Android/data/files");
            card.mkdirs();
            ShadowEnvironment.setExternalStorageRemovable(card, true);
            return new File[]{super.getExternalFilesDirs(type)[0], card};
        }
    }

    /** The card's documents: the tree and its children, renamed or deleted on disk. */
    public static class Provider extends ContentProvider {

        private static File file(String documentId) {
            return new File(root(), documentId.substring(documentId.indexOf(':') + 1));
        }

        private static void addRow(MatrixCursor cursor, String documentId) {
            File file = file(documentId);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                    .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "video/mp4");
        }

        private static boolean delete(File file) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                delete(children[i]);
            }
            return file.delete();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String documentId = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!"children".equals(uri.getLastPathSegment())) {
                addRow(cursor, documentId);
                return cursor;
            }
            String[] names = file(documentId).list();
            for (int i = 0; names != null && i < names.length; i++) {
                addRow(cursor, documentId + (documentId.endsWith(":") ? "" : "/") + names[i]);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable("uri");
            String documentId = DocumentsContract.getDocumentId(uri);
            Bundle out = new Bundle();
            if (method.equals("android:renameDocument")) {
                String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
                if (!file(documentId).renameTo(new File(file(documentId).getParentFile(), name))) {
                    throw new IllegalStateException("rename failed: " + documentId);
                }
                String renamed = documentId.substring(0, Math.max(documentId.lastIndexOf('/'), documentId.lastIndexOf(':')) + 1) + name;
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, renamed));
            } else if (method.equals("android:deleteDocument") && !delete(file(documentId))) {
                throw new IllegalStateException("delete failed: " + documentId);
            }
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
