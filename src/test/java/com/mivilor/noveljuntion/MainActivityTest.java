/*
 * Starts MainActivity once and checks what start-up leaves behind: the store list filled,
 * BookMarkTable in appVar.sqlObject's database, app_logs.txt under
 * MainActivity.latestVersionFilePath, and MainActivity.pref set. It then prints the visible rows,
 * moves the main looper on until the first cover shows, and draws the whole window into
 * target/start.png.
 */
package com.mivilor.noveljuntion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.Reader.appVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The launcher starts, opens the reader database and the log, and shows the store from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsStore() throws Exception {
        TestSupport.serve();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.book_recyclerView);
        // Waiting on both counts is needed because the adapter can report items before layout has
        // made any row views, and getChildAt(0) needs a laid-out row.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        View row = list.getChildAt(0);
        assertEquals("The River Road", ((TextView) row.findViewById(R.id.book_title)).getText().toString());
        // sqlite_master lists the database's tables; a count of 1 shows start-up created
        // BookMarkTable.
        Cursor tables = appVar.sqlObject.getData("SELECT name FROM sqlite_master WHERE name = 'BookMarkTable'");
        assertEquals(1, tables.getCount());
        assertTrue(new File(MainActivity.latestVersionFilePath, "app_logs.txt").exists());
        assertNotNull(MainActivity.pref);

        // The printout is for reading only and is never asserted.
        System.out.println("Store: " + list.getAdapter().getItemCount() + " books");
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            System.out.println("  " + ((TextView) r.findViewById(R.id.book_title)).getText() + " | "
                    + ((TextView) r.findViewById(R.id.book_author)).getText() + " | "
                    + ((TextView) r.findViewById(R.id.book_price)).getText());
        }
        // the covers come in after the image loader's batch delay, so the clock moves on until the first one shows
        ImageView cover = row.findViewById(R.id.book_cover);
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock on by 100 ms so that delayed tasks come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return TestSupport.showsCover(cover);
        });
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it is drawn after the waits above
        // have let layout run.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; PNG is lossless, so the quality value of
        // 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
