/*
 * Full-screen pager over a list of status files. The intent supplies the paths, a video flag and a
 * start index; the adapter builds one page per path, and the pager then moves to the chosen page.
 */
package com.prirolix.whatsdelete.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.prirolix.whatsdelete.R;
import com.prirolix.whatsdelete.adapter.FragmentImageAdapter;

import java.util.ArrayList;

/**
 * Status viewer: swipes through the statuses in ARRAY, starting on POSITION.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // ARRAY must hold an ArrayList of strings, or the cast fails; ISVIDEO may be absent, which
        // passes null to the adapter.
        ArrayList<String> paths = (ArrayList<String>) getIntent().getSerializableExtra("ARRAY");
        Boolean isVideo = (Boolean) getIntent().getSerializableExtra("ISVIDEO");
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentImageAdapter(getSupportFragmentManager(), paths, isVideo));
        viewPager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
    }
}
