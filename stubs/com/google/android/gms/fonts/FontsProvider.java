/*
 * Stand-in for Google Play services' downloadable-fonts provider (authority
 * com.google.android.gms.fonts): answers FontsContractCompat from the font files under
 * /usr/share/fonts (Debian's fonts packages) instead of downloading them.
 */
package com.google.android.gms.fonts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontsProvider extends ContentProvider {
    // The columns FontsContractCompat reads (FontsContractCompat.Columns).
    private static final String[] COLUMNS = {"_id", "file_id", "font_ttc_index",
            "font_variation_settings", "font_weight", "font_italic", "result_code"};
    private static final int RESULT_CODE_OK = 0;
    private static final int RESULT_CODE_FONT_NOT_FOUND = 1;

    private final File root = new File("/usr/share/fonts");

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Takes the query string ("name=Open Sans") as the selection's argument and answers with the
     * family's file, matched on the file name with case and spaces aside: "OpenSans-Regular.ttf"
     * before "OpenSans.ttf". The file id is the file's index in the sorted list of font files.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String family = selectionArgs[0].replaceFirst("^name=", "").split("&")[0]
                .replace(" ", "").toLowerCase();
        List<File> files = listFonts();
        int fileId = -1;
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i).getName().replaceFirst("\\.[^.]*$", "").replace(" ", "").toLowerCase();
            if (name.equals(family + "-regular")) {
                fileId = i;
                break;
            }
            if (name.equals(family)) {
                fileId = i;
            }
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (fileId < 0) {
            cursor.addRow(new Object[]{1, 0, 0, null, 400, 0, RESULT_CODE_FONT_NOT_FOUND});
        } else {
            cursor.addRow(new Object[]{1, fileId, 0, null, 400, 0, RESULT_CODE_OK});
        }
        return cursor;
    }

    /** Opens content://com.google.android.gms.fonts/file/<file id> for reading. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = listFonts().get(Integer.parseInt(uri.getLastPathSegment()));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private List<File> listFonts() {
        List<File> files = new ArrayList<>();
        addFonts(root, files);
        Collections.sort(files);
        return files;
    }

    private void addFonts(File dir, List<File> files) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                addFonts(file, files);
            } else if (file.getName().toLowerCase().matches(".*\\.(ttf|otf)")) {
                files.add(file);
            }
        }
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
