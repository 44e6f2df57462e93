/*
 * Robolectric tests of the status screen, run against a fake WhatsApp status folder on emulated
 * external storage. makeStatuses writes seven files there, each holding its own name as bytes and
 * stamped with an older or newer modification time, grants storage permissions and resets AdClick
 * to 0. Each test opens StatusFragment as an activity and uses grid to reach the recycler of the
 * fragment currently in fragmet_layout. The first test checks the image and video tab counts,
 * download to WhatsStatusDownloader and sharing through a content URI. The second checks the tap
 * into ImageViewActivity, including its page after the activity is recreated.
 */
package com.prirolix.whatsdelete;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirolix.whatsdelete.activities.ImageViewActivity;
import com.prirolix.whatsdelete.fragments.StatusFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusTest extends AppTestBase {
    private File statuses;

    @Before
    public void makeStatuses() throws IOException {
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // Only the two jpg files count as images and the two mp4 files (either case) as videos;
        // note.txt, .nomedia and thumbs must be left out.
        String[] names = {"old.jpg", "new.jpg", "old.mp4", "new.MP4", "note.txt", ".nomedia", "thumbs"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(statuses, names[i]);
            FileOutputStream out = new FileOutputStream(file);
            // Writing each file's name as its content lets a copy be matched to its source by
            // bytes.
            out.write(names[i].getBytes());
            out.close();
            // Even indexes get 1,000,000 + i and odd ones 2,000,000 + i, so old.jpg is 1,000,000
            // and new.jpg 2,000,001, while old.mp4 is 1,000,002 and new.MP4 2,000,003.
            file.setLastModified(1_000_000L * (i % 2 == 0 ? 1 : 2) + i);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The editor is static, so this makes each test start from the same counter value.
        SplashActivity.editor.putInt("AdClick", 0).apply();
    }

    /**
     * The looper is drained first so that fragment transactions and list loading are done; the
     * fragment is looked up again on every call because switching tabs can put a different one in
     * the container.
     */
    private RecyclerView grid(StatusFragment screen) {
        ShadowLooper.idleMainLooper();
        return screen.getFragmentManager().findFragmentById(R.id.fragmet_layout).getView().findViewById(R.id.imagefra_recycler);
    }

    @Test
    public void tabsListStatusesNewestFirstAndDownloadCopiesTheRowsVideo() throws IOException {
        StatusFragment screen = Robolectric.buildActivity(StatusFragment.class).setup().get();
        RecyclerView images = grid(screen);
        assertEquals(2, images.getAdapter().getItemCount());

        screen.findViewById(R.id.status_txt_videos).performClick();
        RecyclerView videos = grid(screen);
        assertEquals(2, videos.getAdapter().getItemCount());

        // Newest first puts new.MP4 at position 0, so row 1 is old.mp4, which is why the saved
        // copy must hold the bytes "old.mp4".
        View second = videos.getLayoutManager().findViewByPosition(1);
        second.findViewById(R.id.imgdownload).performClick();
        // The download folder must hold exactly one file after one tap.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "WhatsStatusDownloader").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));
        assertArrayEquals("old.mp4".getBytes(), Files.readAllBytes(saved[0].toPath()));
        assertEquals(View.VISIBLE, second.findViewById(R.id.imgshare).getVisibility());

        second.findViewById(R.id.imgshare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The started intent is a chooser, and the real share intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        InputStream shared = app.getContentResolver().openInputStream(stream);
        // Reading through the content resolver must give the same bytes as the source file.
        assertArrayEquals("old.mp4".getBytes(), shared.readAllBytes());
    }

    @Test
    public void tapOpensTheViewerOnThatStatus() {
        StatusFragment screen = Robolectric.buildActivity(StatusFragment.class).setup().get();
        // In the image grid, row 1 is old.jpg (1,000,000), which comes after new.jpg (2,000,001).
        grid(screen).getLayoutManager().findViewByPosition(1).findViewById(R.id.imageView_status).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class, open).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The ARRAY extra lists paths newest first, so current item 1 is old.jpg, the one that was
        // tapped.
        assertEquals(new ArrayList<>(Arrays.asList(new File(statuses, "new.jpg").getAbsolutePath(),
                new File(statuses, "old.jpg").getAbsolutePath())), open.getSerializableExtra("ARRAY"));

        // recreate rebuilds the activity from the same intent, and the pager must come back on the
        // same page.
        controller.recreate();
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.view_pager)).getCurrentItem());
    }
}
