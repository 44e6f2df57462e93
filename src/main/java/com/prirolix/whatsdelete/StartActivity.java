/*
 * Builds a landing screen from the JSON lists that SplashActivity saved, then sends the user on to
 * WorkActivity through an interstitial ad. onCreate starts loading one Facebook and one Google
 * interstitial and parses the three stored lists. From them it picks a random promo for a
 * full-screen overlay, fills a banner slider and a grid, and wires the start button. Tapping start
 * calls loadAd, which tries the Facebook ad first, then sfinish tries the Google one, and when
 * neither is loaded it opens WorkActivity directly. Back presses close the overlay first, then
 * show or hide an exit card.
 */
package com.prirolix.whatsdelete;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;
import com.prirolix.whatsdelete.ExitAct.ExitData;
import com.prirolix.whatsdelete.activities.WorkActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StartActivity extends AppCompatActivity {

    /**
     * These three lists start empty so the screen still works before any fetch has saved data.
     * Each is replaced by the Gson result when its key holds JSON.
     */
    List<ExitData> data = new ArrayList<>();
    List<ExitData> banner = new ArrayList<>();
    List<ExitData> inte = new ArrayList<>();
    GridView ad_data_lay;
    SliderLayout sliderLayout;
    CardView exit_lay;
    RelativeLayout ads_lay;
    ImageView ads_close;
    /**
     * pkg keeps this default when no promo list is stored or the stored list is empty.
     */
    String pkg = "keyboard.devs.hindindic", img = "";
    /**
     * Index of the chosen entry in inte.
     */
    int random = 0;
    TextView btn_start;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Creates a new ad object on each call, replacing the one held before.
     */
    public void loadFbAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_int6));
        interstitialAd.loadAd();
    }

    public void loadInit() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.google_int5));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_activity);

        // Loading begins at creation so the ads have time to arrive before the start tap checks
        // whether they are loaded.
        loadInit();
        loadFbAd();
        ads_lay = findViewById(R.id.ads_lay);
        // The overlay becomes visible at once, before its background image has loaded.
        ads_lay.setVisibility(View.VISIBLE);
        ads_close = findViewById(R.id.ads_close);

        exit_lay = findViewById(R.id.exit_lay);
        sliderLayout = findViewById(R.id.imageSlider);
        ad_data_lay = findViewById(R.id.ad_data_lay);
        btn_start = findViewById(R.id.btn_start);

        // A process restarted straight into this screen has null splash statics. Reopening the
        // same "Prefs" file keeps the reads below and the editor write in sfinish from hitting
        // null.
        if (SplashActivity.shared_pref == null) {
            SplashActivity.shared_pref = getSharedPreferences("Prefs", MODE_PRIVATE);
            SplashActivity.editor = SplashActivity.shared_pref.edit();
        }

        Gson gson = new Gson();

        String inteJson = SplashActivity.shared_pref.getString("StartInte", "");
        // An empty string is the default passed to getString, used here to mean the key was never
        // written.
        if (!inteJson.equalsIgnoreCase("")) {
            inte = gson.fromJson(inteJson,
                    new TypeToken<ArrayList<ExitData>>() {
                    }.getType());
            // an empty stored list keeps the default package and image
            if (inte.size() > 0) {
                Random rn = new Random();
                // nextInt(size) returns 0 to size-1, so a list of 3 gives 0, 1 or 2. pkg and img
                // both come from that one entry, so the overlay image and its store link match.
                random = rn.nextInt(inte.size());
                pkg = inte.get(random).getPkg();
                img = inte.get(random).getInter();
            }
        }

        String dataJson = SplashActivity.shared_pref.getString("StartData", "");
        if (!dataJson.equalsIgnoreCase("")) {
            data = gson.fromJson(dataJson,
                    new TypeToken<ArrayList<ExitData>>() {
                    }.getType());
        }

        String bannerJson = SplashActivity.shared_pref.getString("StartBanner", "");
        // Without banner JSON the top card is hidden, and setSliderViews then adds no slides
        // because banner stays empty.
        if (!bannerJson.equalsIgnoreCase("")) {
            banner = gson.fromJson(bannerJson,
                    new TypeToken<ArrayList<ExitData>>() {
                    }.getType());
        } else {
            CardView top1 = findViewById(R.id.top1);
            top1.setVisibility(View.GONE);
        }

        // The screen's pixel size becomes the target size Glide decodes the overlay bitmap to.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        Glide.with(this)
                .asBitmap()
                .load(img)
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        BitmapDrawable ob = new BitmapDrawable(getResources(), resource);
                        // setBackground needs API 16, so on older devices the overlay keeps its
                        // layout background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ads_lay.setBackground(ob);
                        }
                    }
                });

        ads_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme opens the store app. When no app handles it,
                    // ActivityNotFoundException falls through to the web store page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }
                // The overlay is hidden two seconds after the tap, so it is gone when the user
                // comes back from the store.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ads_lay.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });

        ads_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ads_lay.setVisibility(View.GONE);
            }
        });

        // The exit card starts hidden, and onBackPressed shows or hides it.
        exit_lay.setVisibility(View.GONE);
        sliderLayout.setIndicatorAnimation(SliderLayout.Animations.FILL);
        sliderLayout.setScrollTimeInSec(5);
        setSliderViews();

        // The grid gets whatever data holds, which is an empty list when nothing was stored.
        ad_data_lay.setAdapter(new AdDataAdapter(this, data));

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
        btn_start.setAnimation(anim);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAd();
            }
        });
    }

    /**
     * Adds one slide per banner entry in list order. finalI is captured so each slide's click
     * opens the store page for its own entry's package.
     */
    private void setSliderViews() {
        for (int i = 0; i <= banner.size() - 1; i++) {
            final int finalI = i;
            SliderView sliderView = new SliderView(this);
            // Concatenating with "" passes the string "null" instead of a null reference when an
            // entry has no banner value.
            sliderView.setImageUrl("" + banner.get(i).getBan());
            sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            sliderView.setDescription(banner.get(i).getName());
            sliderView.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(SliderView sliderView) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + banner.get(finalI).getPkg())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + banner.get(finalI).getPkg())));
                    }
                }
            });
            sliderLayout.addSliderView(sliderView);
        }
    }

    public void rateClick(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void exitClick(View view) {
        // Finishes this activity and every activity below it in the same task.
        finishAffinity();
    }

    public void homeClick(View view) {
        // StartActivity is not finished here, so it stays in the back stack below WorkActivity.
        startActivity(new Intent(this, WorkActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void loadAd() {
        // First tier: the Facebook ad is used only if it has already loaded. Otherwise the Google
        // tier in sfinish decides.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // An error while showing falls back to the Google tier.
                    sfinish();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    loadFbAd();
                    // WorkActivity opens only after the ad is dismissed, so the ad is seen first.
                    startActivity(new Intent(StartActivity.this, WorkActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    StartActivity.this.finish();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } else
            sfinish();
    }

    /**
     * Second tier: shows the Google interstitial if it is loaded and waits for it to close.
     * Otherwise it opens WorkActivity at once.
     */
    private void sfinish() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Writes 0 under "AdClick" through the editor shared with SplashActivity, then
                    // asks for a new ad before leaving.
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);

                    startActivity(new Intent(StartActivity.this, WorkActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    StartActivity.this.finish();
                }
            });
        } else {
            startActivity(new Intent(StartActivity.this, WorkActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            StartActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so it never closes this screen. It hides the overlay first, then
        // each further press shows or hides the exit card.
        if (ads_lay.getVisibility() == View.VISIBLE) {
            ads_lay.setVisibility(View.GONE);
        } else if (exit_lay.getVisibility() == View.GONE) {
            exit_lay.setVisibility(View.VISIBLE);
        } else {
            exit_lay.setVisibility(View.GONE);
        }
    }
}
