/*
 * Lists media files from a fixed statuses folder under external storage, keeps images or videos by
 * file extension, and shows them newest first in a two-column grid through StatusImageAdapter.
 * onCreate reads the mode from the "FRAGMENT" argument, and onCreateView finds the RecyclerView
 * before loadStatuses fills it, so the argument must be set before the fragment is created.
 */
package com.prirolix.whatsdelete.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirolix.whatsdelete.R;
import com.prirolix.whatsdelete.adapter.StatusImageAdapter;
import com.prirolix.whatsdelete.other.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Status Images Fragment
 */

public class StatusImageFragment1 extends Fragment {

    protected RecyclerView imagefraRecycler;
    ArrayList<String> imagePaths = new ArrayList<>();
    ArrayList<File> mediaFiles = new ArrayList<>();
    ArrayList<String> statusPaths = new ArrayList<>();
    ArrayList<File> statusFiles = new ArrayList<>();
    StatusImageAdapter adapter;
    String fragmentType;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must always be created with an
        // arguments Bundle; StatusFragment always supplies one.
        fragmentType = getArguments().getString("FRAGMENT");


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_status_image, container, false);
        initRecycler(view);
        // Only "image", in any letter case, selects image mode; every other value, including null
        // from a missing key, throws or falls to video mode, with null throwing here.
        if (fragmentType.equalsIgnoreCase("image")) {
            loadStatuses(false);
        } else {
            loadStatuses(true);
        }


        return view;
    }

    private void initRecycler(View view) {

        imagefraRecycler = view.findViewById(R.id.imagefra_recycler);

    }

    @SuppressLint("NewApi")
    private void loadStatuses(Boolean isVideo) {

        // Check Runtime Permission
        if (!Utilities.checkPermissionForReadExtertalStorage(getActivity())) {
            Utilities.requestPermissionForReadExtertalStorage(getActivity());
        }

        // WhatsApp Path
        String targetPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";

        File targetDirectory = new File(targetPath);

        // listFiles returns null when the folder is missing or cannot be read; in that case no
        // adapter is set and the grid stays empty.
        File[] files = targetDirectory.listFiles();

        if (files != null) {

            statusFiles = new ArrayList<>();
            mediaFiles = new ArrayList<>();
            imagePaths = new ArrayList<>();
            statusPaths = new ArrayList<>();

            for (int i = 0; i < files.length; i++) {

                String fileName = files[i].getName();
                // lastIndexOf gives -1 when there is no dot, and Math.max turns that into 0, so
                // the whole name is tested. Example: "a.b.jpg" yields ".jpg", while "abc" yields
                // "abc" and matches no extension.
                String extention = fileName.substring(Math.max(0, fileName.lastIndexOf(".")));

                if (isVideo) {

                    if (extention.equalsIgnoreCase(".mp4") && files[i].exists()) {
                        mediaFiles.add(files[i]);
                        Log.d("Files11==>", "FileName:" + files[i].getName());
                    }

                } else {

                    // Image mode accepts only image extensions, so .nomedia and other files stay out.
                    if ((extention.equalsIgnoreCase(".jpg") || extention.equalsIgnoreCase(".jpeg") || extention.equalsIgnoreCase(".png")) && files[i].exists()) {
                        mediaFiles.add(files[i]);
                        Log.d("Files==>", "FileName:" + files[i].getName());
                    }


                }

            }

            // The sort runs before the adapter is built, so the grid opens with the newest status
            // first.
            Collections.sort(mediaFiles, new NewestFirstComparator());

            for (File file : mediaFiles) {

                imagePaths.add(file.getAbsolutePath());

            }

            adapter = new StatusImageAdapter(getActivity(), mediaFiles, isVideo);
            imagefraRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            imagefraRecycler.setAdapter(adapter);
            imagefraRecycler.setNestedScrollingEnabled(false);

        }
    }

    /**
     * Puts files in descending order of last-modified time. Example: f1 at 100 and f2 at 200 gives
     * 200 compared to 100, a positive result, so f2 sorts first.
     */
    public static class NewestFirstComparator implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
        }


    }

}
