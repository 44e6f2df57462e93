/*
 * Shows status image or video files, one file per row, with actions to view, play, download a copy
 * and share. Each bind sorts the shared files list newest first and rebuilds paths_ar from it. The
 * play, share, download and viewer actions read their path by position from paths_ar. Taps go
 * through clk, which counts them in SplashActivity's shared preferences and on the fifth tap tries
 * StatusFragment's interstitials (loadAd, then sfinish) before click runs the action chosen by its
 * numeric id. A download copies the file in 1024-byte chunks into a fixed folder on external
 * storage under a timestamped name, then swaps the row's download button for a share button.
 */
package com.prirolix.whatsdelete.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.prirolix.whatsdelete.R;
import com.prirolix.whatsdelete.SplashActivity;
import com.prirolix.whatsdelete.activities.ImageViewActivity;
import com.prirolix.whatsdelete.fragments.StatusFragment;
import com.prirolix.whatsdelete.fragments.StatusImageFragment1;
import com.prirolix.whatsdelete.other.Utilities;
import com.prirolix.whatsdelete.service.SingleMediaScanner;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class StatusImageAdapter extends RecyclerView.Adapter<StatusImageAdapter.Myviewholder> {
    /**
     * Kept by reference and sorted in place while rows are bound, so the caller's list is
     * reordered too.
     */
    ArrayList<File> files;
    Context context;
    Boolean isVideo;
    /**
     * Absolute paths rebuilt from files on every bind. The action handlers index this list by the
     * row's position.
     */
    ArrayList<String> paths_ar=new ArrayList<>();
    Boolean isVideoDownload=false;
    int selectedPosition=0;

    public StatusImageAdapter(Context context,ArrayList<File> files,Boolean isVideo){
        this.files=files;
        this.isVideo=isVideo;
        this.context=context;
    }
    @NonNull
    @Override
    public Myviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Myviewholder(LayoutInflater.from(context).inflate(R.layout.list_item_status_image,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Myviewholder holder, final int position) {
        File file=files.get(position);

        // A file that no longer exists gets no image and no listeners. Its holder keeps whatever a
        // recycled row left behind.
        if (file.exists()) {

            if(isVideo){
                // The result is null if no frame can be read.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);

                Picasso.get().load(file.getAbsoluteFile()).into(holder.statusImage);
                holder.statusImage.setImageBitmap(thumb);
                holder.playButton.setVisibility(View.VISIBLE);

            }else {
                Utilities.resizeBitmap(file.getAbsolutePath(),180,180);

                 try {
                    // getCanonicalPath can throw IOException. Here it is caught and printed, which
                    // leaves the image unloaded.
                    Picasso.get().load(new File(file.getCanonicalPath())).into(holder.statusImage);
                } catch (Exception e) {
                     e.printStackTrace();
                 }
            }


            // Every bind sorts files in place and rebuilds paths_ar from the new order. After any
            // bind, paths_ar lists the same files in the same order as files.
            Collections.sort(files, new StatusImageFragment1.NewestFirstComparator());
            paths_ar.clear();
            for (File ff:files){
                paths_ar.add(ff.getAbsolutePath());

            }


            holder.statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clk(4,position,holder);

                }
            });

            // When playback ends, action 3 switches back to the still image. This call also goes
            // through the tap counter, so it can trigger an ad.
            holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    clk(3,position,holder);

                }
            });
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clk(2,position,holder);
                }
            });

            holder.imageDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download runs only if write permission is already granted. Otherwise
                    // only the permission request is made, and the user must tap again after
                    // granting it.
                    if (Utilities.checkPermissionForWriteExtertalStorage(context)){
                        clk(1,position,holder);
                    }else {
                        Utilities.requestPermissionForWriteExtertalStorage(context);
                    }

                }
            });
            holder.imgshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Status");

                    // The file is exposed through a FileProvider whose authority is the package
                    // name plus ".fileprovider". The read-grant flag lets the chosen app open that
                    // content URI.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(paths_ar.get(position))));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(shareIntent, "Share Using"));

                }
            });
        }

    }

    /**
     * Shows the first interstitial if it has loaded and attaches its listener. If not, sfinish
     * tries the second source.
     */
    public void loadAd(final int id, final int pos, final Myviewholder holder) {
        if (StatusFragment.interstitialAd.isAdLoaded()) {
            StatusFragment.interstitialAd.show();
            StatusFragment.interstitialAd.setAdListener(new AbstractAdListener() {


                // If this ad fails, control passes to the second interstitial, and that path still
                // ends in click.
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    sfinish(id, pos, holder);

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                // When the ad closes, the counter resets to zero, the next ad is requested, and
                // the tapped action runs.
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    StatusFragment.loadFbAd();

                    click(id, pos, holder);
                }
            });
        } else {
            sfinish(id, pos, holder);


        }

    }
    /**
     * Shows the second interstitial when it is loaded and runs the action after it closes. When it
     * is not loaded, the action runs immediately.
     */
    private void sfinish(final int id, final int pos, final Myviewholder holder) {
        if (StatusFragment.mInterstitialAd.isLoaded()) {
            StatusFragment.mInterstitialAd.show();
            StatusFragment.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    StatusFragment.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    click(id, pos, holder);

                }
            });
        } else
            click(id, pos, holder);

    }

    // 1 = download, 2 = play video, 3 = video finished, 4 = open viewer
    private void click(int id, int pos, Myviewholder holder) {
        if (id == 1) {
            downloadStatus(pos,holder);


        } else if (id == 2) {
            // Playing replaces the image with the VideoView, which plays the path at pos with a
            // new media controller.
            holder.videoView.setVideoURI(Uri.parse(paths_ar.get(pos)));
            holder.videoView.setMediaController(new MediaController(context));
            holder.videoView.start();
            holder.videoView.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);

        } else if (id == 3) {
            holder.videoView.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
        } else if (id == 4) {

            // The viewer receives the tapped path, its index, the whole path list and the video
            // flag, so it can page through every file from the tapped one.
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("PATH", files.get(pos).getAbsolutePath());
            intent.putExtra("POSITION", pos);
            intent.putExtra("ARRAY", paths_ar);
            intent.putExtra("ISVIDEO", isVideo);
            context.startActivity(intent);
        }
    }



    // Counts clicks; on the fifth one an interstitial is shown before the action runs.
    public void clk(int id, int pos,Myviewholder holder) {
        // Example: stored counts 0 to 3 go up by one and the action runs at once. A stored 4
        // becomes 5 and takes the ad path. The count stays at 5 until an ad closes, so every tap
        // in between also tries the ad path.
        int cnt = SplashActivity.shared_pref.getInt("AdClick", 0);
        if (cnt < 5) {
            cnt = cnt + 1;

        }

        SplashActivity.editor.putInt("AdClick", cnt).apply();

        if (cnt == 5) {
            loadAd(id, pos, holder);
        } else click(id, pos, holder);


    }
    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Copies a single file, or a directory tree by recursion. A missing target directory is
     * created with mkdir, so its parent must already exist. For each file it copies the bytes,
     * closes both streams even if a read or write fails, constructs SingleMediaScanner for the
     * target, shows a toast and swaps the holder's buttons.
     */
    public  void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation , Myviewholder holder)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i=0; i<sourceLocation.listFiles().length;i++) {

                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]),holder);
            }
        } else {

            InputStream in = new FileInputStream(sourceLocation);
            FileOutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            try {
                // The loop stops when read returns -1 at end of file. It also stops if read
                // returns 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            new SingleMediaScanner(context, targetLocation);
            Toast.makeText(context,"Downloaded to Internal Storage/WhatsStatusDownloader",Toast.LENGTH_SHORT).show();
            // After a file is copied, the row offers sharing instead of another download.
            holder.imageDownload.setVisibility(View.INVISIBLE);
            holder.imgshare.setVisibility(View.VISIBLE);

        }
    }

    public class Myviewholder extends RecyclerView.ViewHolder {
        protected ImageView statusImage;
        private ImageButton playButton;
        ImageButton imageDownload,imgshare;
        VideoView videoView;

        public Myviewholder(View itemView) {
            super(itemView);
            this.statusImage=itemView.findViewById(R.id.imageView_status);
            this.playButton=itemView.findViewById(R.id.imageButtonPlay);
            imageDownload=itemView.findViewById(R.id.imgdownload);
            imgshare=itemView.findViewById(R.id.imgshare);
            videoView=itemView.findViewById(R.id.video_view);

        }
    }

    /**
     * Both branches copy paths_ar[pos] into the same folder and differ only in extension: .mp4 for
     * videos, .jpeg otherwise. The name follows the pattern yy_MM_dd HH_mm_ss, the current
     * two-digit year, month and day, then hour, minute and second. Two downloads in the same
     * second get the same name, and the second copy overwrites the first.
     */
    private void downloadStatus(int pos,Myviewholder holder) {
        String path = Environment.getExternalStorageDirectory().toString() + "/WhatsStatusDownloader";
        if (isVideo) {
            File sourceLocation = new File(paths_ar.get(pos));

            File targetLocation = new File(path);
            // mkdirs creates any missing parent folders and its result is ignored. If the folder
            // cannot be made, the copy throws an IOException, which is only printed.
            targetLocation.mkdirs();
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yy_MM_dd HH_mm_ss");
                String s = formatter.format(new Date());

                copyDirectoryOneLocationToAnotherLocation(sourceLocation, new File(targetLocation,s+".mp4"),holder);
            } catch (IOException e) {
                e.printStackTrace();

            }
        } else {
            File sourceLocation = new File(paths_ar.get(pos));

            File targetLocation = new File(path);
            targetLocation.mkdirs();
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yy_MM_dd HH_mm_ss");
                String s = formatter.format(new Date());

                copyDirectoryOneLocationToAnotherLocation(sourceLocation, new File(targetLocation,s+".jpeg"),holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
