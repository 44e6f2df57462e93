/*
 * Shows a thumbnail for one media file and, for a video, a play button that loads the file into
 * the VideoView on tap. The choice between video and image comes from isVideo when it is set, or
 * from the file extension when it is null. Playback is paused when the fragment pauses or stops
 * being the visible page.
 */
package com.prirolix.whatsdelete.fragments;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.prirolix.whatsdelete.R;
import com.prirolix.whatsdelete.other.Utilities;

/**
 * Shows one image or video thumbnail. setImageList must be called before the view is created,
 * because filePath is read there; the saved state keeps both for a recreated page.
 */
public class ImageViewFragment extends Fragment {

    private Bitmap bitmap;
    private String filePath;
    private ImageView imageView;
    ImageButton playButton;
    VideoView videoView;
    Boolean isVideo;

    public ImageViewFragment() {
        // Required empty public constructor
    }

    public static ImageViewFragment newInstance() {

        return new ImageViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system recreates gets its file and type back from the saved state.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("PATH");
            // isVideo is stored as a Serializable, so a null value, meaning the type is unknown,
            // is restored as null too.
            isVideo = (Boolean) savedInstanceState.getSerializable("ISVIDEO");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PATH", filePath);
        outState.putSerializable("ISVIDEO", isVideo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_view, container, false);

        imageView = view.findViewById(R.id.ivImageView);
        playButton = view.findViewById(R.id.button_play);
        videoView = view.findViewById(R.id.video_view);

        // With the type known, a video gets a MINI_KIND frame, and an image is scaled to 300 by
        // 300 through Utilities.resizeBitmap.
        if (isVideo != null) {
            if (isVideo) {

                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                imageView.setImageBitmap(thumb);
                playButton.setVisibility(View.VISIBLE);

            } else {
                Bitmap thumb = Utilities.resizeBitmap(filePath, 300, 300);
                imageView.setImageBitmap(thumb);
            }
        } else {
            // With the type unknown, the extension decides, compared without case, so "clip.MP4"
            // counts as video. filePath must contain a dot: with none, lastIndexOf returns -1 and
            // substring throws. Images on this path are scaled to 600 by 600.
            String ext = filePath.substring(filePath.lastIndexOf("."));
            if (ext.equalsIgnoreCase(".mp4")) {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                imageView.setImageBitmap(thumb);
                playButton.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageBitmap(Utilities.resizeBitmap(filePath, 600, 600));
            }
        }
        // The listener is attached in both cases, but only the video branches make the button
        // visible here.
        playButton.setOnClickListener(new PlayClickListener());
        return view;
    }

    public void setImageList(String imageFilePath, Boolean video) {
        filePath = imageFilePath;
        isVideo = video;
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is assigned in onCreateView, which runs before the fragment can pause.
        videoView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager calls this as pages change, and it can come before the view exists, hence the
        // null check.
        if (!isVisibleToUser && videoView != null) {
            videoView.pause();
        }
    }

    class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The file reaches the VideoView only when play is tapped, so a page that is never
            // played loads no video.
            videoView.setVideoURI(Uri.parse(filePath));
            videoView.setMediaController(new MediaController(getContext()));
            videoView.start();
            videoView.setVisibility(View.VISIBLE);
        }
    }
}
