package com.dradevan;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.dradevan.models.Folder;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Seeds the app's storage the way the app itself writes it, for the tests. */
public final class Fixtures {
    private Fixtures() {
    }

    /** Grants storage and camera (the user's "allow") and returns the documents root. */
    public static File storage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File pack = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dradevan");
        MainActivity.STORAGE_PATH = new File(pack, "Folders").getAbsolutePath();
        MainActivity.STORAGE_TMP = new File(pack, "Tmp").getAbsolutePath();
        MainActivity.STORAGE_PDF = new File(pack, "Pdf").getAbsolutePath();
        new File(MainActivity.STORAGE_PATH).mkdirs();
        new File(MainActivity.STORAGE_TMP).mkdirs();
        new File(MainActivity.STORAGE_PDF).mkdirs();
        return new File(MainActivity.STORAGE_PATH);
    }

    /** A document (or folder when pages < 0) named name under parent, with pages JPEG pages. */
    public static Folder item(File parent, String name, String path, String date, int pages) throws IOException {
        Folder item = new Folder(name, path, false, "", false, date, pages >= 0);
        File dir = new File(parent, path);
        dir.mkdirs();
        for (int i = 0; i < pages; i++) {
            jpeg(new File(dir, (1000 + i) + ".jpg"), 40, 60, Color.rgb(200, 30 * i, 50));
        }
        save(parent, item);
        return item;
    }

    /** Writes item's data object beside its directory, as the app does. */
    public static void save(File parent, Folder item) throws IOException {
        FileWriter writer = new FileWriter(new File(parent, item.getPath() + "_dataobject"));
        writer.append(new Gson().toJson(item));
        writer.close();
    }

    public static File jpeg(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }
}
