/*
 * Shows one stored message and its time, passed in as the "Msg" and "Time" extras, with a native
 * banner ad that falls back to an AdMob banner. Both actions, back and share, go through clk,
 * which counts taps in the "AdClick" preference held in SplashActivity's static fields. On the
 * fifth tap it tries a Facebook interstitial, then a Google one, and performs the action in click
 * only after an ad closes or when neither is ready. The static context must be set before loadFbAd
 * and loadInit run, as onCreate does.
 */
package com.prirolix.whatsdelete;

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
import com.prirolix.whatsdelete.fragments.DeletedFragment;
import com.prirolix.whatsdelete.model.DataModel;

import java.util.ArrayList;
import java.util.List;

public class SendActivity extends AppCompatActivity {
    TextView time, msg;
    public NativeBannerAd nativeBannerAd;
    RelativeLayout nativeBannerAdContainer;

    ImageButton back, share;

    /**
     * Static so that the static ad loaders can reach it. It keeps a reference to this activity
     * until another instance replaces it.
     */
    public static Context context;
    public static InterstitialAd interstitialAd;
    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mAdview;
    String text2;

    ArrayList<DataModel> dataModels;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        context = this;

        mAdview = findViewById(R.id.adView);
        nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);

        // The listener shows exactly one of the two banners: the native one when it loads,
        // otherwise the AdMob view.
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_nb7));

        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                nativeBannerAdContainer.setVisibility(View.GONE);
                mAdview.setVisibility(View.VISIBLE);
                mAdview.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A load event for any ad other than the current field is handled the same way as
                // a failure.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    nativeBannerAdContainer.setVisibility(View.GONE);
                    mAdview.setVisibility(View.VISIBLE);
                    mAdview.loadAd(new AdRequest.Builder().build());
                    return;
                }
                nativeBannerAdContainer.setVisibility(View.VISIBLE);
                mAdview.setVisibility(View.GONE);
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });

        nativeBannerAd.loadAd();
        // Both interstitials are preloaded here so loadAd can show one when the counter reaches
        // five. Both loaders need context, which is set above.
        loadFbAd();
        loadInit();

        msg = findViewById(R.id.message_text);
        time = findViewById(R.id.txt_time);
        back = findViewById(R.id.action_bar_back);
        share = findViewById(R.id.share_msg);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clk(2);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        msg.setText(getIntent().getStringExtra("Msg"));
        time.setText(getIntent().getStringExtra("Time"));

    }

    public static void loadFbAd() {
        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_int7));
        interstitialAd.loadAd();
    }

    public static void loadInit() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.google_int7));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void loadAd(final int id) {
        // Tries the Facebook interstitial first. When it is not loaded, or later reports an error,
        // sfinish tries the Google one.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissal resets the tap counter, preloads a new Facebook ad and then runs
                    // the pending action.
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    loadFbAd();
                    click(id);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    sfinish(id);
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

            });
        } else {
            sfinish(id);
        }


    }

    private void sfinish(final int id) {
        // If the Google ad is not ready either, the action runs at once and the counter is not
        // reset, so the next tap tries an ad again.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    // Reloads the same Google ad object for the next round before running the
                    // action.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    click(id);
                }
            });
        } else {
            click(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner view and the Facebook interstitial when the screen goes away.
        if (mAdview != null) {
            mAdview.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // Clears any views registered from an earlier load before a new ad view is built.
        nativeBannerAd.unregisterView();

        // Inflated without attaching so the container's layout params apply, then added by hand.
        LinearLayout adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner, nativeBannerAdContainer, false);
        nativeBannerAdContainer.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        // Index 0 places the AdChoices view first in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Only the title and the call-to-action button respond to clicks; the icon view is passed
        // for the ad to fill.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);

    }

    /**
     * id 1 opens DeletedFragment and closes this screen; id 2 shares the message. Any other id does
     * nothing.
     */
    private void click(int id) {

        if (id == 1) {
            SendActivity.this.startActivity(new Intent(SendActivity.this,DeletedFragment.class));
            finish();

        } else if (id == 2) {
            // setPackage sends the share straight to WhatsApp; if no activity can take it,
            // startActivity throws and the toast shows instead. The second EXTRA_TEXT replaces the
            // first, so the shared text is the header plus the message.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\nWhatsRemoved + has detected:\n\n");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\nWhatsRemoved + has detected:\n\n" + getIntent().getStringExtra("Msg"));
            try {
                startActivity(sendIntent);

            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), "App not Installed", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public void clk(final int id) {
        // The counter goes 1, 2, 3, 4 with the action running directly each time, and the fifth
        // tap stores 5 and calls loadAd. It stays at 5 until an ad is closed, so every tap after
        // an unshown ad tries again.
        int count = SplashActivity.shared_pref.getInt("AdClick", 0);
        if (count < 5)
            count++;

        SplashActivity.editor.putInt("AdClick", count).apply();

        if (count == 5) {
            loadAd(id);
        } else {
            click(id);
        }
    }

    @Override
    public void onBackPressed() {
        // Back also counts toward the ad counter, and through click(1) it leaves this screen.
        clk(1);
    }
}
