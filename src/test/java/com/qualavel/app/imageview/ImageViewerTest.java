/*
 * Checks the image viewer activity on real PNG files written into the cache directory. It verifies
 * that the pager opens at the given index and keeps its page across recreation, and that an
 * undecodable file ends in a toast. It also checks that double taps cycle the zoom, a single tap
 * closes the viewer and a long press offers to save the image. Each test builds the activity from
 * an intent carrying image_urls and image_index, finds a page's fragment by its url argument and
 * waits for its image to load.
 */
package com.qualavel.app.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavel.app.R;
import com.qualavel.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /**
     * Three file URLs written fresh for each test.
     */
    private ArrayList<String> urls;

    @Before
    public void setUp() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        urls = new ArrayList<>();
        for (String name : Arrays.asList("a", "b", "c")) {
            // The nanoTime suffix gives each run new file names rather than reusing earlier ones.
            File png = new File(dir, name + System.nanoTime() + ".png");
            // A blank 64 by 48 RGB image is enough, since only decoding and display are checked.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
            urls.add("file://" + png.getAbsolutePath());
        }
    }

    private ActivityController<ImagePagerActivity> open(ArrayList<String> images, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("image_urls", images).putExtra("image_index", index);
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
    }

    /**
     * Returns the fragment whose url argument equals url, or null if the pager has not created a
     * page for that URL.
     */
    private static ImageDetailFragment shown(ImagePagerActivity activity, String url) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (url.equals(fragment.getArguments().getString("url"))) {
                return (ImageDetailFragment) fragment;
            }
        }
        return null;
    }

    private static PhotoView photoViewOf(ImageDetailFragment fragment) throws Exception {
        // photoView is private in the fragment, so it is read by reflection; renaming that field
        // breaks this helper.
        java.lang.reflect.Field field = ImageDetailFragment.class.getDeclaredField("photoView");
        field.setAccessible(true);
        return (PhotoView) field.get(fragment);
    }

    private static void touch(View view, int action, long at) {
        // Equal down and event times at point (10, 10) with no meta state; callers shape taps,
        // double taps and long presses only through the timestamps they pass. The event is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(at, at, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static ImageView loaded(ImagePagerActivity activity, String url) throws Exception {
        ImageDetailFragment fragment = shown(activity, url);
        assertNotNull(fragment);
        ImageView image = fragment.getView().findViewById(R.id.image);
        View spinner = fragment.getView().findViewById(R.id.loading);
        // An image counts as loaded once its drawable is set and the spinner is gone, polled for
        // up to five seconds.
        assertTrue(TestSupport.waitFor(() -> image.getDrawable() != null && spinner.getVisibility() == View.GONE, 5000));
        return image;
    }

    @Test
    public void pagerStartsAtTheIndexFollowsSwipesAndKeepsItsPlace() throws Exception {
        ActivityController<ImagePagerActivity> controller = open(urls, 1);
        ImagePagerActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView indicator = activity.findViewById(R.id.indicator);
        assertEquals(1, pager.getCurrentItem());
        // Index 1 of three images shows as 2/3: the indicator counts from one.
        assertEquals("2/3", indicator.getText().toString());
        loaded(activity, urls.get(1));

        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        // recreate goes through saved state, so a restored item 2 shows the position survives
        // recreation instead of falling back to the intent's index 1.
        controller.recreate();
        ViewPager restored = controller.get().findViewById(R.id.pager);
        assertEquals(2, restored.getCurrentItem());
        assertEquals("3/3", ((TextView) controller.get().findViewById(R.id.indicator)).getText().toString());

        // opened without images: an empty pager
        assertEquals(0, ((ViewPager) open(new ArrayList<>(), 0).get().findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageThatCannotBeDecodedToastsTheReason() throws Exception {
        File notAnImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken" + System.nanoTime() + ".png");
        try (FileWriter writer = new FileWriter(notAnImage)) {
            writer.write("not an image");
        }
        String url = "file://" + notAnImage.getAbsolutePath();
        ImagePagerActivity activity = open(new ArrayList<>(Arrays.asList(url)), 0).get();
        View spinner = shown(activity, url).getView().findViewById(R.id.loading);
        assertTrue(TestSupport.waitFor(() -> "图片无法显示".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The failure both toasts and hides the spinner.
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void doubleTapsCycleTheZoomAndATapCloses() throws Exception {
        ImagePagerActivity activity = open(urls, 0).get();
        ImageView image = loaded(activity, urls.get(0));
        PhotoView photoView = photoViewOf(shown(activity, urls.get(0)));
        // One double tap goes to medium scale, the next to maximum, the third back to minimum.
        float[] expected = {photoView.getMediumScale(), photoView.getMaximumScale(), photoView.getMinimumScale()};
        for (float scale : expected) {
            long t = SystemClock.uptimeMillis();
            touch(image, MotionEvent.ACTION_DOWN, t);
            // Two down and up pairs 100 ms apart count as one double tap.
            touch(image, MotionEvent.ACTION_UP, t + 50);
            touch(image, MotionEvent.ACTION_DOWN, t + 100);
            touch(image, MotionEvent.ACTION_UP, t + 150);
            assertTrue(TestSupport.waitFor(() -> Math.abs(photoView.getScale() - scale) < 0.01f, 3000));
            // Advancing the clock 400 ms lets the zoom and the double-tap timeout run out before
            // the next gesture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertFalse(activity.isFinishing());

        long t = SystemClock.uptimeMillis();
        touch(image, MotionEvent.ACTION_DOWN, t);
        touch(image, MotionEvent.ACTION_UP, t + 50);
        // A single tap is confirmed only after the double-tap timeout has passed, which 400 ms
        // covers; the viewer then finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressSavesTheImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImagePagerActivity activity = open(urls, 0).get();
        ImageView image = loaded(activity, urls.get(0));
        touch(image, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        // Holding the press a full second passes the long-press timeout, which opens the save
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The first item saves the image; the test waits for the saved-to toast.
        dialog.getWindow().findViewById(R.id.tv_item1).performClick();
        assertTrue(TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"), 5000));
        // Exactly one jpg file lands in the images folder under external storage, and the first
        // broadcast sent asks the media scanner to scan it.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "TopGames/Images").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The dialog closes after the save.
        assertFalse(dialog.isShowing());
    }
}
