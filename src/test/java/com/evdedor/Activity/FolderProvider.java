/*
 * A test ContentProvider under the authority test.folders stands in for a document tree. call
 * answers every method name with a document URI whose id is the requested display name. openFile
 * opens the file of that id inside the static root, and the other provider methods return empty
 * results.
 */
package com.evdedor.Activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;

/** The folder a user picks in the system's document picker: creates and writes its documents in root. */
public class FolderProvider extends ContentProvider {
    /**
     * The test sets this before setting up the provider; call and openFile both resolve against
     * it.
     */
    static File root;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // mkdirs lets the first document go into a folder that does not exist yet.
        root.mkdirs();
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUri("test.folders",
                extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // The document id is used directly as the file name under root, and parseMode turns a mode
        // string such as "w" into open flags.
        return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
