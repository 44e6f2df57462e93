/*
 * Shows the stored messages of the chat named by the KEYID extra and keeps that list current.
 * onCreate opens the database, loads the list once and registers a receiver for the action the
 * notification service broadcasts; each broadcast rebuilds the adapter from the database. The
 * static context is set in onCreate before the two static loaders each prepare an interstitial
 * from one ad network. onDestroy unregisters the receiver and destroys the first network's ad.
 */
package com.prirolix.whatsdelete.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.prirolix.whatsdelete.R;
import com.prirolix.whatsdelete.adapter.MessagesAdapter;
import com.prirolix.whatsdelete.service.DbAdapter;

/**
 * One chat's messages, oldest first. Reloads while open whenever the notification service reports
 * a WhatsApp notification.
 */
public class ViewActivity extends AppCompatActivity {
    /**
     * Set by onCreate; loadFbAd and loadInit read it, so they work only after onCreate has run.
     */
    public static Context context;
    public static InterstitialAd interstitialAd;
    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    RecyclerView recyclerView;
    DbAdapter dbAdapter;
    String keyId;

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    public static void loadFbAd() {
        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_int6));
        interstitialAd.loadAd();
    }

    public static void loadInit() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.google_int6));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        // The static ad loaders use this context.
        context = this;
        loadFbAd();
        loadInit();

        // KEYID is the chat's user_key as text, as DataModel.getUserKey gives it; it is bound as a
        // query argument, so it must be present.
        keyId = getIntent().getStringExtra("KEYID");
        TextView name = findViewById(R.id.text_name);
        name.setText(getIntent().getStringExtra("NAME"));
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // open() must come before loadMessages, because it assigns the database that the queries
        // use.
        dbAdapter = new DbAdapter(this);
        dbAdapter.open();
        recyclerView = findViewById(R.id.recyclerViewChat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMessages();

        registerReceiver(messageReceiver, new IntentFilter("com.github.chagall.notificationlistenerexample"));
    }

    /**
     * Replaces the whole adapter with a fresh query each time, so a reload shows every stored
     * message, not only the new one.
     */
    private void loadMessages() {
        recyclerView.setAdapter(new MessagesAdapter(this, dbAdapter.getMessages(keyId)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(messageReceiver);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
