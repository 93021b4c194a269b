/*
 * Tests the status browser. Fixture files in the external status folder must be listed newest
 * first in the image and video grids, opened in their viewers, saved into the app's whatzweb
 * folder, shared and deleted, and the saved folder must then be listed by SavedStoryActivity.
 * Robolectric only records started activities, so next takes each intent the app fired, checks its
 * target class and builds that activity from it. Grid items are driven by synthetic touch events
 * on the RecyclerView, and the main looper is idled after each step so posted work has run before
 * assertions.
 */
package com.torlera.qrscan.status;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.torlera.qrscan.status.activities.ImageActivity;
import com.torlera.qrscan.status.activities.SavedStoryActivity;
import com.torlera.qrscan.status.activities.VideoActivity;
import com.torlera.qrscan.status.fragments.ImageFragment;
import com.torlera.qrscan.status.fragments.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    private File statuses;
    private File oldImage, newImage, oldVideo, newVideo;

    /**
     * Saved copies go to external storage, then a folder named by the app_name string, then
     * whatzweb; the save assertions count the files there.
     */
    private static File saved() {
        return new File(Environment.getExternalStorageDirectory() + "/"
                + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/whatzweb");
    }

    private static File image(File dir, String name, int color, long modified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Each fixture gets an explicit modification time so the newest-first order is known in
        // advance.
        file.setLastModified(modified);
        return file;
    }

    private static File file(File dir, String name, String bytes, long modified) throws Exception {
        File file = new File(dir, name);
        // Video fixtures are plain text bytes rather than real media; the tests only copy and
        // compare them.
        Files.write(file.toPath(), bytes.getBytes("UTF-8"));
        file.setLastModified(modified);
        return file;
    }

    @Before
    public void statusFolder() throws Exception {
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // Times of 1 to 5 million ms make new.jpg newer than old.jpg and new.mp4 newer than
        // old.mp4, so position 0 of each grid is the new file and position 1 the old one; note.txt
        // must appear in neither grid, leaving two items each.
        oldImage = image(statuses, "old.jpg", 0xFFFF0000, 1_000_000L);
        newImage = image(statuses, "new.jpg", 0xFF00FF00, 3_000_000L);
        oldVideo = file(statuses, "old.mp4", "old video bytes", 2_000_000L);
        newVideo = file(statuses, "new.mp4", "new video bytes", 4_000_000L);
        file(statuses, "note.txt", "not a status", 5_000_000L);
    }

    private static MotionEvent touch(int action, View item, long downTime) {
        // The point is the item's centre in the grid's own coordinates, since getLeft and getTop
        // are relative to the parent RecyclerView.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f, 0);
    }

    private static void tapItem(RecyclerView grid, int position) {
        View item = grid.getLayoutManager().findViewByPosition(position);
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, item, down));
        // DOWN and UP share one down time, so the item sees a single tap; idling then runs the
        // click the view posts on UP.
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, item, down));
        TestApp.idle();
    }

    private static void longPressItem(RecyclerView grid, int position) {
        View item = grid.getLayoutManager().findViewByPosition(position);
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, item, SystemClock.uptimeMillis()));
        // Only DOWN is sent; advancing the looper clock by a second, past the tap and long-press
        // timeouts, lets the pending long press fire.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends AppCompatActivity> T next(AppCompatActivity from, Class<T> type, Intent[] started) {
        // The intent comes from the launching activity's record of started activities and is kept
        // in started[0] so the caller can read its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        started[0] = intent;
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    @Test
    public void statusImagesListNewestFirstAndTheViewerSavesAndShares() throws Exception {
        AppCompatActivity app = TestApp.launch();
        TestApp.drawerItem(app, R.id.nav_status_images);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof ImageFragment);
        RecyclerView grid = app.findViewById(R.id.rvData);
        // Two items: the videos and the text file are left out.
        assertEquals(2, grid.getAdapter().getItemCount());

        tapItem(grid, 0);
        Intent[] started = new Intent[1];
        ImageActivity viewer = next(app, ImageActivity.class, started);
        // Position 0 is the newest image; opened from the status grid, the viewer gets no from
        // extra.
        assertEquals(newImage.getAbsolutePath(), started[0].getStringExtra("image"));
        assertFalse(started[0].hasExtra("from"));
        ImageView shown = viewer.findViewById(R.id.imgView);
        // The image loads off the main thread, so this polls up to 200 times 20 ms, four seconds,
        // idling each time so the loaded drawable can be delivered.
        for (int i = 0; i < 200 && !(shown.getDrawable() instanceof GlideBitmapDrawable); i++) {
            Thread.sleep(20);
            TestApp.idle();
        }
        assertTrue(shown.getDrawable() instanceof GlideBitmapDrawable);

        viewer.findViewById(R.id.action_save).performClick();
        File[] copies = saved().listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().matches("\\d+\\.jpg"));
        assertEquals("Save Image Successfully.", ShadowToast.getTextOfLatestToast());

        viewer.findViewById(R.id.action_share).performClick();
        // Sharing starts a chooser wrapping an ACTION_SEND intent whose stream must point at a
        // non-empty file.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void statusVideosPlaySaveShareAndDeleteOnLongPress() throws Exception {
        AppCompatActivity app = TestApp.launch();
        TestApp.drawerItem(app, R.id.nav_status_videos);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof VideoFragment);
        RecyclerView grid = app.findViewById(R.id.rvData);
        assertEquals(2, grid.getAdapter().getItemCount());

        tapItem(grid, 0);
        Intent[] started = new Intent[1];
        VideoActivity player = next(app, VideoActivity.class, started);
        assertEquals(newVideo.getAbsolutePath(), started[0].getStringExtra("video"));
        VideoView video = player.findViewById(R.id.vdView);
        // The player gets the path string itself as its video URI, and state START shows playback
        // was started.
        assertEquals(newVideo.getAbsolutePath(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        player.findViewById(R.id.action_save).performClick();
        File[] copies = saved().listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().matches("\\d+\\.mp4"));
        // The saved copy must be byte-for-byte the newest video.
        assertArrayEquals(Files.readAllBytes(newVideo.toPath()), Files.readAllBytes(copies[0].toPath()));

        player.findViewById(R.id.action_share).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // The shared stream is the file URI of the original status file.
        assertEquals(Uri.fromFile(newVideo), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Position 1 is old.mp4: the negative button must keep the file and the positive one
        // delete it.
        longPressItem(grid, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(oldVideo.exists());
        longPressItem(grid, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(oldVideo.exists());
        // The grid, looked up again, must have dropped the deleted item.
        assertEquals(1, ((RecyclerView) app.findViewById(R.id.rvData)).getAdapter().getItemCount());
    }

    @Test
    public void viewersWithNothingToSaveSayNothingWasSaved() {
        // The viewers are built straight from intents that name files which do not exist.
        Intent missing = new Intent().putExtra("video", new File(statuses, "gone.mp4").getAbsolutePath());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, missing).setup().get();
        player.findViewById(R.id.action_save).performClick();
        assertEquals("Save Video Failed.", ShadowToast.getTextOfLatestToast());

        missing = new Intent().putExtra("image", new File(statuses, "gone.jpg").getAbsolutePath());
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, missing).setup().get();
        TestApp.idle();
        viewer.findViewById(R.id.action_save).performClick();
        viewer.findViewById(R.id.action_share).performClick();
        // The image viewer must neither write a copy nor start any share activity.
        assertEquals(0, saved().list().length);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void savedStatusesListNewestFirstAndOpenViewersWithoutSaveOrShare() throws Exception {
        AppCompatActivity app = TestApp.launch();
        TestApp.drawerItem(app, R.id.nav_saved_status);
        Intent[] started = new Intent[1];
        // Before anything is saved, the list shows its no-data text.
        SavedStoryActivity empty = next(app, SavedStoryActivity.class, started);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoData).getVisibility());

        saved().mkdirs();
        File savedVideo = file(saved(), "1.mp4", "saved video", 1_000_000L);
        // The image is newer (2 million ms against 1 million), so it comes first and the video
        // second.
        File savedImage = image(saved(), "2.jpg", 0xFF0000FF, 2_000_000L);
        // A fresh SavedStoryActivity is opened from the drawer so that the folder is read again.
        TestApp.drawerItem(app, R.id.nav_saved_status);
        SavedStoryActivity list = next(app, SavedStoryActivity.class, started);
        assertEquals(View.GONE, list.findViewById(R.id.txtNoData).getVisibility());
        RecyclerView grid = list.findViewById(R.id.rvData);
        assertEquals(2, grid.getAdapter().getItemCount());

        // The click goes to the imageView child inside each row, which is what opens the viewer.
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageView).performClick();
        ImageActivity image = next(list, ImageActivity.class, started);
        assertEquals(savedImage.getAbsolutePath(), started[0].getStringExtra("image"));
        // Viewers opened from the saved list hide the save and share buttons.
        assertEquals(View.GONE, image.findViewById(R.id.multiple_actions).getVisibility());

        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.imageView).performClick();
        VideoActivity video = next(list, VideoActivity.class, started);
        assertEquals(savedVideo.getAbsolutePath(), started[0].getStringExtra("video"));
        assertEquals(View.GONE, video.findViewById(R.id.multiple_actions).getVisibility());

        // The home (up) item must finish the list.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }
}
