/*
 * Hosts a status browser screen: it shows one StatusImageFragment1 in a container and swaps it
 * between image and video mode when either tab label is tapped. A native banner ad is loaded, and
 * a regular banner AdView is shown instead when that fails. Back presses go through a counter kept
 * in SplashActivity's shared preferences; once the counter reaches five, an interstitial is tried
 * from the first network, then the second, before WorkActivity is started. The static context must
 * be assigned in onCreate before loadFbAd and loadInit run, because both read it.
 */
package com.prirolix.whatsdelete.fragments;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prirolix.whatsdelete.R;
import com.prirolix.whatsdelete.SplashActivity;
import com.prirolix.whatsdelete.activities.WorkActivity;

import java.util.ArrayList;
import java.util.List;

public class StatusFragment extends AppCompatActivity implements View.OnClickListener {

    protected TextView statusTxtImages;
    protected TextView statusTxtVideos;
    protected LinearLayout statusLinear;
    protected ImageButton imgDownload;
    /**
     * Static so the static ad loaders can build ads; it holds the most recently created instance
     * of this activity.
     */
    public static Context context;
    /**
     * Fallback interstitial; it is loaded once in onCreate and reloaded on the same instance after
     * each close.
     */
    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Primary interstitial; it is replaced by a new instance after each dismissal and destroyed in
     * onDestroy.
     */
    public static InterstitialAd interstitialAd;
    public NativeBannerAd nativeBannerAd;
    RelativeLayout nativeBannerAdContainer;
    /**
     * Banner shown only when the native banner fails or reports a different ad; otherwise it is
     * hidden.
     */
    private AdView mAdview;

    /**
     * Builds a new interstitial for the fb_int1 placement and starts an asynchronous load, so it
     * may still be loading when loadAd checks it.
     */
    public static void loadFbAd() {
        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_int1));
        interstitialAd.loadAd();
    }

    /**
     * Creates the fallback interstitial with the google_int1 unit and requests an ad; sfinish only
     * shows it if this load has finished.
     */
    public static void loadInit() {

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.google_int1));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Tries the primary interstitial first; if it is not loaded or reports an error, control
     * passes to sfinish for the fallback. Dismissing the ad resets the back-press counter to 0,
     * preloads a fresh ad and then navigates.
     */
    public void loadAd(int id, int pos) {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    sfinish(id, pos);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    loadFbAd();
                    click(id, pos);
                }
            });
        } else {
            sfinish(id, pos);
        }
    }

    /**
     * Second stage of the ad chain: it shows the fallback interstitial if ready, otherwise it
     * navigates at once. On close it resets the counter and reloads before navigating, so the next
     * round has an ad queued.
     */
    private void sfinish(int id, int pos) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    click(id, pos);
                }
            });
        } else {
            click(id, pos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // findViewById can return null when the layout lacks the view, so destroy is guarded.
        if (mAdview != null) {
            mAdview.destroy();
        }
        // The field is static, so this destroys the shared instance that other code may still
        // reference.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * Fills the native_banner layout with the ad's advertiser name, social context, sponsored
     * label and call-to-action, then registers the title and button as click targets. It is called
     * only from onAdLoaded, after the ad has loaded.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Unregister last ad
        nativeBannerAd.unregisterView();

        LinearLayout adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner, nativeBannerAdContainer, false);
        nativeBannerAdContainer.addView(adView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);

        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call-to-action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle); clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIconView,
                clickableViews);

    }


    /**
     * Only id 1 leads anywhere; CLEAR_TOP brings back an existing WorkActivity in the task and
     * finishes the activities above it.
     */
    private void click(int id, int pos) {
        if (id == 1) {
            startActivity(new Intent(this, WorkActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Increments the stored back-press count, capped at 5, and shows ads only at 5. Example: a
     * stored 3 becomes 4 and navigates directly; a stored 4 becomes 5 and calls loadAd. The
     * counter returns to 0 only when an interstitial is closed, so while no ad is ready it stays
     * at 5 and each press retries the ads.
     */
    public void clk(int id, int pos) {
        int count = SplashActivity.shared_pref.getInt("AdClick", 0);
        if (count < 5) {
            count++;
        }
        SplashActivity.editor.putInt("AdClick", count).apply();
        if (count == 5) {
            loadAd(id, pos);
        } else {
            click(id, pos);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_statusnew);

        // Assigned before loadFbAd and loadInit below, which build ads from this static field.
        context = this;

        mAdview = findViewById(R.id.adView);
        nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_nb1));
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On any native banner error, the container is hidden and the banner AdView is
                // loaded in its place.
                nativeBannerAdContainer.setVisibility(View.GONE);
                mAdview.setVisibility(View.VISIBLE);
                mAdview.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad)
                {
                    nativeBannerAdContainer.setVisibility(View.GONE);
                    mAdview.setVisibility(View.VISIBLE);
                    mAdview.loadAd(new AdRequest.Builder().build());
                }
                else {
                    // Inflate Native Banner Ad into Container
                    nativeBannerAdContainer.setVisibility(View.VISIBLE);
                    mAdview.setVisibility(View.GONE);
                    inflateAd(nativeBannerAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Loading is asynchronous, so the listener above must be attached before this call to
        // receive the result.
        nativeBannerAd.loadAd();

        loadFbAd();
        loadInit();


        imgDownload = findViewById(R.id.imgdownload);
        ImageButton back = findViewById(R.id.action_bar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starts in image mode, the same fragment and argument that tapping the images tab
        // produces.
        try {

            StatusImageFragment1 fragment = new StatusImageFragment1();
            Bundle args = new Bundle();
            args.putString("FRAGMENT", "image");
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragmet_layout, fragment);
            fragmentTransaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please Restart App", Toast.LENGTH_SHORT).show();
        }

        // Must run before any tap reaches onClick, which uses the tab fields assigned there.
        initViews();

    }

    @Override
    public void onClick(View v) {


        statusLinear.setBackgroundResource(R.drawable.bg_staus_select);

        // The tapped label gets the selected colours, the other label is reset, and the
        // container's fragment is replaced by one built with the matching mode argument.
        if (v.getId() == R.id.status_txt_images) {

            statusTxtImages.setTextColor(getResources().getColor(R.color.white));
            statusTxtImages.setBackgroundColor(getResources().getColor(R.color.textselect_bg));

            statusTxtVideos.setTextColor(getResources().getColor(R.color.green));
            statusTxtVideos.setBackgroundColor(getResources().getColor(R.color.white));

            // Load Images

            StatusImageFragment1 fragment = new StatusImageFragment1();
            Bundle args = new Bundle();
            args.putString("FRAGMENT", "image");
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragmet_layout, fragment);
            fragmentTransaction.commit();


        } else if (v.getId() == R.id.status_txt_videos) {

            statusTxtVideos.setTextColor(getResources().getColor(R.color.white));
            statusTxtVideos.setBackgroundColor(getResources().getColor(R.color.textselect_bg));

            statusTxtImages.setTextColor(getResources().getColor(R.color.green));
            statusTxtImages.setBackgroundColor(getResources().getColor(R.color.white));

            // Load Videos

            StatusImageFragment1 fragment = new StatusImageFragment1();
            Bundle args = new Bundle();
            // StatusImageFragment1 treats any value other than "image" as video mode.
            args.putString("FRAGMENT", "video");
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragmet_layout, fragment);
            fragmentTransaction.commit();

        }
    }

    /**
     * Finds the two tab labels and their container and registers this activity as the click
     * listener for both labels.
     */
    private void initViews() {

        statusTxtImages = findViewById(R.id.status_txt_images);
        statusTxtImages.setOnClickListener(this);
        statusTxtVideos = findViewById(R.id.status_txt_videos);
        statusTxtVideos.setOnClickListener(this);
        statusLinear = findViewById(R.id.status_linear);

    }

    @Override
    public void onBackPressed() {

        // The default back handling is never called; back always passes through the ad counter
        // with id 1, so it ends by starting WorkActivity.
        clk(1, 0);
    }
}
