/*
 * A smoke run that starts the app from its manifest launcher entry and walks the chain of screens
 * each one starts, saving an image of every screen reached. The looper is advanced four seconds
 * after the first screen so timed work can start the next one. Each following screen gets one more
 * second before it is saved, and the loop stops when no further activity was started.
 */
package com.dradevan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a device would: grants storage and camera, launches the launcher activity,
 *  lets the splash timer run, follows each started screen and saves it under target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before launch, so the screens' permission checks pass as on a
        // device that already allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The launcher activity comes from the package manager, so the run follows whatever
        // activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        save(activity);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Each call removes one queued intent; a null result ends the walk.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            activity = controller.setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            save(activity);
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    /**
     * The decor view is laid out at a fixed 480x800 and drawn into an ARGB bitmap, then written as
     * a PNG named after the activity's simple class name, so a screen reached twice overwrites its
     * earlier image.
     */
    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
