/*
 * Runs a full-screen start screen filled from JSON lists cached in shared preferences. A banner
 * slider comes from "StartBanner" and a grid of promoted apps from "StartData", and each item
 * opens that app's store page. A button rates this app, back toggles an exit panel, and separate
 * handlers leave the app or return to WorkActivity. The preferences and their editor live in
 * static fields on SplashActivity; this screen fills them itself when they are still null, so
 * reads here and writes elsewhere can use them.
 */
package com.prirolix.whatsdelete;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;
import com.prirolix.whatsdelete.activities.WorkActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExitActivity extends AppCompatActivity {
    CardView exit_lay;
    GridView ad_data_lay;
    SliderLayout sliderLayout;
    List<ExitAct.ExitData> data = new ArrayList<>();
    List<ExitAct.ExitData> banner = new ArrayList<>();
    TextView btn_start;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_activity);

        // The static preference fields are still null if SplashActivity has not set them before
        // this screen starts.
        if (SplashActivity.shared_pref == null) {
            SplashActivity.shared_pref = getSharedPreferences("Prefs", MODE_PRIVATE);
            SplashActivity.editor = SplashActivity.shared_pref.edit();
        }

        Gson gson = new Gson();
        // An empty or missing "StartData" leaves data as the empty list, so the grid shows no
        // items.
        if (!SplashActivity.shared_pref.getString("StartData", "").equalsIgnoreCase("")) {
            Type type = new TypeToken<ArrayList<ExitAct.ExitData>>() {}.getType();
            data = gson.fromJson(SplashActivity.shared_pref.getString("StartData", ""), type);
        }
        // Without cached banners the slider gets no slides and its top1 card is hidden.
        if (!SplashActivity.shared_pref.getString("StartBanner", "").equalsIgnoreCase("")) {
            Type type = new TypeToken<ArrayList<ExitAct.ExitData>>() {}.getType();
            banner = gson.fromJson(SplashActivity.shared_pref.getString("StartBanner", ""), type);
        } else {
            CardView top1 = findViewById(R.id.top1);
            top1.setVisibility(View.GONE);
        }


        exit_lay = findViewById(R.id.exit_lay);
        // The exit panel starts hidden; onBackPressed shows and hides it.
        exit_lay.setVisibility(View.GONE);

        sliderLayout = findViewById(R.id.imageSlider);
        sliderLayout.setIndicatorAnimation(SliderLayout.Animations.FILL);

        sliderLayout.setScrollTimeInSec(5);
        // Must run after banner is parsed above, since it builds one slide per banner record.
        setSliderViews();

        ad_data_lay = findViewById(R.id.ad_data_lay);
        // The adapter keeps this same list object, so the grid shows data exactly as parsed above.
        ad_data_lay.setAdapter(new AdDataAdapter(this, data));

        btn_start = findViewById(R.id.btn_start);
        btn_start.setText("Rate Us");

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
        btn_start.setAnimation(animation);

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateClick(v);
            }
        });
    }

    private void setSliderViews() {
        for (int i = 0; i < banner.size(); i++) {
            SliderView sliderView = new SliderView(this);
            sliderView.setImageUrl("" + banner.get(i).getBan());
            sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            sliderView.setDescription(banner.get(i).getName());
            // The listener needs an effectively final copy of the loop index so that a click finds
            // its own banner record.
            final int finalI = i;
            sliderView.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(SliderView sliderView) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + banner.get(finalI).getPkg())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + banner.get(finalI).getPkg())));
                    }
                }
            });
            sliderLayout.addSliderView(sliderView);
        }
    }

    //Rate Us
    public void rateClick(View v) {
        // Uses the same store-then-web fallback, here with this app's own package name.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    //Exit
    public void exitClick(View v) {
        // Finishes this activity and every activity below it in the task that shares its affinity.
        finishAffinity();
    }

    //Home
    public void homeClick(View v) {
        // If WorkActivity is already in the task, CLEAR_TOP closes the activities above it, this
        // one included, instead of stacking another copy on top.
        startActivity(new Intent(ExitActivity.this, WorkActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen: it shows the exit panel when hidden and hides it when
        // shown.
        if (exit_lay.getVisibility() == View.GONE) {
            exit_lay.setVisibility(View.VISIBLE);
        } else {
            exit_lay.setVisibility(View.GONE);
        }
    }
}
