/*
 * Lists chats stored through DbAdapter, opens one in ViewActivity on tap, and lets a long press
 * start a selection mode in which chats are marked and then deleted from the action bar.
 * DataLoadTask loads the list off the UI thread, replaces dataList and builds a fresh HomeAdapter
 * each time. Taps, deletes from the bar and back presses pass through clk, which counts them in
 * shared preferences. Once the count reaches five, a Facebook interstitial is tried first, then a
 * Google one, and the requested action runs when the ad closes or at once when no ad is ready. A
 * native banner fills its container, and a Google banner replaces it when the native ad fails.
 */
package com.prirolix.whatsdelete.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.prirolix.whatsdelete.activities.ViewActivity;
import com.prirolix.whatsdelete.activities.WorkActivity;
import com.prirolix.whatsdelete.adapter.HomeAdapter;
import com.prirolix.whatsdelete.model.DataModel;
import com.prirolix.whatsdelete.other.ClickListener;
import com.prirolix.whatsdelete.other.RecyclerTouchListener;
import com.prirolix.whatsdelete.service.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeletedFragment extends AppCompatActivity implements HomeAdapter.OnDeleteClick {

    RecyclerView recyclerView;
    TextView noMessagesText;
    DbAdapter dbAdapter;
    ArrayList<DataModel> dataList = new ArrayList<>();
    HomeAdapter homeAdapter;
    /**
     * First visible row, saved in onPause and scrolled back to in onResume.
     */
    private int lastScrollPosition = 0;
    /**
     * User keys of the rows marked in selection mode; handed to HomeAdapter so it can draw the
     * marks.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    ImageButton action_bar_delete;
    /**
     * True while selection mode is on; it turns a tap from opening a chat into toggling its mark.
     */
    boolean flag = false;

    /**
     * Static so that the static loaders can create them; each is reloaded after it is dismissed.
     */
    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static InterstitialAd interstitialAd;
    public NativeBannerAd nativeBannerAd;
    RelativeLayout nativeBannerAdContainer;
    private AdView mAdview;
    public static DeletedFragment deletedFragment;
    /**
     * Latest created instance; loadFbAd and loadInit build their ads from it, so onCreate must set
     * it before calling them.
     */
    public static Context context;

    /**
     * Creates a new Facebook interstitial and starts loading it; loadAd shows it only once
     * isAdLoaded reports true.
     */
    public static void loadFbAd(){
        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_int6));
        interstitialAd.loadAd();
    }

    /**
     * Creates and loads the Google interstitial that sfinish shows.
     */
    public static void loadInit(){
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.google_int6));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Tries the Facebook interstitial first; when it is not loaded, or it reports an error,
     * control moves to sfinish and the Google one. After dismissal the click counter is reset to
     * 0, a new ad is loaded and the deferred action runs, so the action waits until the user
     * closes the ad.
     */
    public void loadAd(final int id, final int pos){
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AbstractAdListener() {

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    loadFbAd();
                    click(id,pos);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError e) {
                    sfinish(id,pos);
                }
            });
        }else {
            sfinish(id,pos);
        }
    }

    /**
     * Second step of the ad chain. It shows the Google interstitial if it is loaded, and on close
     * resets the counter, requests the next ad on the same object and runs the action. With no ad
     * loaded, the action runs at once.
     */
    private void sfinish(final int id, final int pos) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    click(id,pos);
                }
            });
        }
        else {
            click(id,pos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdview != null) {
            mAdview.destroy();
        }
        // interstitialAd is static and shared; an older screen leaves the one a newer screen
        // loaded.
        if (interstitialAd != null && context == this){
            interstitialAd.destroy();
        }
    }

    /**
     * Builds the native banner view from R.layout.native_banner inside the container and binds the
     * ad's text to it. unregisterView first detaches the ad from any view it was bound to before.
     * Only the title and the call-to-action button are registered as clickable. The button is
     * INVISIBLE, keeping its space, when the ad has no call to action.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        nativeBannerAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner, nativeBannerAdContainer, false);
        nativeBannerAdContainer.addView(adView);
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    /**
     * Performs the action that clk stood for. Id 1 opens the chat at pos in ViewActivity, or
     * toggles its mark in selection mode. Id 3 goes to WorkActivity with FLAG_ACTIVITY_CLEAR_TOP.
     * Id 4 deletes every selected chat. Any other id does nothing.
     */
    private void click(int id, int pos) {
        if (id == 1) {
            if (!flag) {

                Intent intent = new Intent(this, ViewActivity.class);
                // ViewActivity receives the row's user key and name to find the chat.
                intent.putExtra("KEYID", dataList.get(pos).getUserKey());
                intent.putExtra("NAME",dataList.get(pos).getName());
                startActivity(intent);

            } else {
                toggleSelection(pos);
            }
        } else if (id == 3) {
            startActivity(new Intent(this, WorkActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        else if (id == 4){
            // One toast shows after the last deletion. With nothing selected the loop body never
            // runs and no toast shows, but the list still reloads.
            for (int i = 0; i < selectedIds.size(); i++) {
                dbAdapter.deleteChat(selectedIds.get(i));
                if (i == selectedIds.size()-1){
                    Toast.makeText(this,"Deleted",Toast.LENGTH_SHORT).show();
                }
            }
            // Reloads from the database so the deleted rows disappear; selection mode is then left
            // and its keys dropped.
            new DataLoadTask().execute();
            if (flag){
                flag = false;
                action_bar_delete.setVisibility(View.GONE);
                selectedIds = new ArrayList<>();
            }
        }
    }

    /**
     * Counts each routed action in the AdClick preference, capped at 5. For example, a stored 4
     * becomes 5, so the ad path runs, while a stored 2 becomes 3 and the action runs directly.
     * Only a closed ad resets the count to 0, so while no ad is ready it stays at 5 and each later
     * action tries the ad path again.
     */
    public void clk(int id, int pos) {
        int cnt = SplashActivity.shared_pref.getInt("AdClick", 0);
        if (cnt < 5) cnt++;
        SplashActivity.editor.putInt("AdClick", cnt).apply();

        if (cnt == 5)
            loadAd(id,pos);
        else
            click(id, pos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_deleted);
        // Set before loadFbAd and loadInit, which build their ads from this static context.
        context = this;
        mAdview = findViewById(R.id.adView);
        nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_nb6));
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed native ad hides its container and shows the Google banner in its place.
                nativeBannerAdContainer.setVisibility(View.GONE);
                mAdview.setVisibility(View.VISIBLE);
                mAdview.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Fall back to the banner when the loaded ad is not the expected one
                    nativeBannerAdContainer.setVisibility(View.GONE);
                    mAdview.setVisibility(View.VISIBLE);
                    mAdview.loadAd(new AdRequest.Builder().build());
                    return;
                }
                // The expected native ad loaded: its container is shown, the Google banner is
                // hidden, and the container is filled.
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
        });
        nativeBannerAd.loadAd();
        loadFbAd();
        loadInit();

        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        action_bar_delete = findViewById(R.id.action_bar_delete);
        action_bar_delete.setVisibility(View.GONE);
        // Asks for confirmation. Yes routes the bulk delete through clk with id 4, so an
        // interstitial can come first; the button index passed as pos is not used for that id.
        action_bar_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(DeletedFragment.this)
                        .setTitle("DELETE")
                        .setMessage("Do you really want to delete " + selectedIds.size() + " messgaes ?")

                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                clk(4,whichButton);

                            }})
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }})
                        .show();
            }
        });

        // Opened before the first DataLoadTask, whose background step reads from it.
        dbAdapter = new DbAdapter(this);
        dbAdapter.open();

        deletedFragment = this;

        recyclerView = findViewById(R.id.recyclerViewHome);
        noMessagesText = findViewById(R.id.text_no_messages);
        // onPostExecute runs on the UI thread only after onCreate has returned, so the adapter set
        // below is in place first and is then replaced by one over the loaded list.
        new DataLoadTask().execute();
        homeAdapter = new HomeAdapter(this, dataList,this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(homeAdapter);
        // dataList may not yet hold the loaded rows here; onPostExecute repeats this check on the
        // loaded data.
        if (dataList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noMessagesText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noMessagesText.setVisibility(View.GONE);
        }

        setupTouchListener();

    }
    private void setupTouchListener() {
        // Taps and long presses on rows reach ItemClickListener through RecyclerTouchListener
        // rather than through the adapter.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickListener()));
    }

    /**
     * Flips the mark of the row at pos by its user key, only while selection mode is on, then
     * hands the current selection to the adapter. The delete button is hidden when selection mode
     * is off.
     */
    private void toggleSelection(int pos) {

        DataModel dataModel = dataList.get(pos);

        if (dataModel != null) {
            if (flag) { //Only toggle when selection mode is enabled
                if (selectedIds.contains(dataModel.getUserKey())) {
                    selectedIds.remove(dataModel.getUserKey());
                } else {
                    selectedIds.add(dataModel.getUserKey());
                }
            }
        }

        if (!flag) {
            action_bar_delete.setVisibility(View.GONE);
        }

        homeAdapter.setSelectedIds(selectedIds);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on the layout manager being the LinearLayoutManager set in onCreate.
        lastScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView.scrollToPosition(lastScrollPosition);
    }

    /**
     * A selected row's own delete button deletes that chat, leaves selection mode as the bar's
     * delete does (the reloaded list shows no selection), and reloads the list.
     */
    @Override
    public void onClick(String chatID) {
        dbAdapter.deleteChat(chatID);
        flag = false;
        action_bar_delete.setVisibility(View.GONE);
        selectedIds = new ArrayList<>();
        // Hides the list until the reload finishes; onPostExecute chooses the visible view from
        // the new data.
        recyclerView.setVisibility(View.GONE);
        noMessagesText.setVisibility(View.VISIBLE);
        new DataLoadTask().execute();
    }

    @Override
    public void onBackPressed() {

        // Back first leaves selection mode and clears the adapter's marks. The default handler is
        // never called, so otherwise the screen is left only by starting WorkActivity through clk,
        // which counts toward the ad.
        if (flag) {
            flag = false;
            homeAdapter.setSelectedIds(new ArrayList<String>());
            action_bar_delete.setVisibility(View.GONE);
        } else {
            clk(3,0);
        }
    }

    /**
     * The load runs off the UI thread, and the adapter is swapped on the UI thread. Adapters built
     * here hand their delete callback on to the activity's.
     */
    class DataLoadTask extends AsyncTask<Void, Void, Void> implements HomeAdapter.OnDeleteClick {
        @Override
        protected Void doInBackground(Void... voids) {
            // Replaces the field with a new list instead of filling the one the current adapter
            // holds, which is why onPostExecute builds a new adapter.
            dataList = dbAdapter.getUserData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Passes the task itself as the delete callback, and the task forwards it to the
            // activity.
            homeAdapter = new HomeAdapter(DeletedFragment.this, dataList,this);
            recyclerView.setAdapter(homeAdapter);
            if (dataList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                noMessagesText.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noMessagesText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(String chatID) {
            DeletedFragment.this.onClick(chatID);
        }
    }

    class ItemClickListener implements ClickListener {

        public ItemClickListener() {
        }

        @Override
        public void onClick(View view, final int position) {
            // Taps count toward the interstitial because they go through clk.
            clk(1,position);
        }

        @Override
        public void onLongClick(View view, int position) {
            // Enters selection mode with a fresh selection that holds only the pressed row; long
            // presses do not go through clk.
            flag = true;
            action_bar_delete.setVisibility(View.VISIBLE);
            selectedIds = new ArrayList<>();
            toggleSelection(position);
        }
    }
}
