/*
 * Lists the messages of one conversation, oldest first. Tapping a message opens the send screen,
 * sometimes after an interstitial ad. A tap goes through clk, which counts taps in the shared
 * preferences held by SplashActivity. On the fifth tap clk calls loadAd, which falls back to
 * sfinish, which falls back to click, so the action runs whether or not an ad is shown. The ad
 * listeners reset the counter to zero when an ad closes and request the next ad through
 * ViewActivity's static ad objects.
 */
package com.prirolix.whatsdelete.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.prirolix.whatsdelete.R;
import com.prirolix.whatsdelete.SendActivity;
import com.prirolix.whatsdelete.SplashActivity;
import com.prirolix.whatsdelete.activities.ViewActivity;
import com.prirolix.whatsdelete.model.DataModel;
import com.prirolix.whatsdelete.other.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.Myviewholder> {
    ArrayList<DataModel> dataModels;
    Context context;
    LinearLayout bubbleLayout;
    String text;

    public MessagesAdapter(Context context, ArrayList<DataModel> dataModels) {
        this.dataModels = dataModels;
        // Sorting newest first and then reversing gives oldest first. For example, 300, 100, 200
        // sorts to 300, 200, 100 and reverses to 100, 200, 300. Both steps change the caller's
        // list in place.
        Collections.sort(dataModels, new MessagesAdapter.TimeComparator());
        Collections.reverse(this.dataModels);


        this.context = context;

    }

    @NonNull
    @Override
    public Myviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Myviewholder(LayoutInflater.from(context).inflate(R.layout.listitem_chats, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Myviewholder holder, final int position) {

        DataModel dataModel = dataModels.get(position);
        // A message whose text equals the deleted-message string, ignoring case, shows only the
        // deleted notice. Its text, time and tap handler are not bound.
        if (dataModel.getMsg().equalsIgnoreCase(context.getResources().getString(R.string.deleted_msg))) {
            holder.bubbleLayout.setVisibility(View.GONE);
            holder.deletedText.setVisibility(View.VISIBLE);
        } else {
            holder.bubbleLayout.setVisibility(View.VISIBLE);
            holder.deletedText.setVisibility(View.GONE);
            holder.messageText.setText(dataModel.getMsg());

            holder.timeText.setText(Utilities.getDate(Long.valueOf(dataModel.getTime())));


             // The position is captured when the row is bound. A tap sends action 1 through the
             // tap counter.
             holder.bubbleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clk(1, position);

                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        return dataModels.size();
    }

    /**
     * Returns the same list the adapter displays, in its sorted order.
     */
    public ArrayList<DataModel> getDataModelArrayList() {
        return dataModels;
    }

    /**
     * <h1>ViewHolder Class</h1>
     */
    public class Myviewholder extends RecyclerView.ViewHolder {
        protected TextView messageText;
        protected TextView timeText;
        protected TextView deletedText;
        protected LinearLayout bubbleLayout;


        public Myviewholder(View itemView) {
            super(itemView);
            this.messageText = itemView.findViewById(R.id.message_text);
            this.timeText = itemView.findViewById(R.id.txt_time);

            this.deletedText = itemView.findViewById(R.id.text_deleted);
            this.bubbleLayout = itemView.findViewById(R.id.bubble_layout);

        }
    }


    class TimeComparator implements Comparator<DataModel> {
        @Override
        public int compare(DataModel a, DataModel b) {
            return b.getTime().compareTo(a.getTime());
        }

    }

    /**
     * Shows the first interstitial if it has finished loading and attaches its listener. If it has
     * not loaded, control moves straight to sfinish.
     */
    public void loadAd(final int id, final int pos) {
        if (ViewActivity.interstitialAd.isAdLoaded()) {
            ViewActivity.interstitialAd.show();
            ViewActivity.interstitialAd.setAdListener(new AbstractAdListener() {


                // If this ad fails, control falls through to the second interstitial, so the tap
                // still ends in click.
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback

                    sfinish(id, pos);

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

                // When the ad closes, the tap count is reset so counting starts again from zero.
                // The next ad starts loading, and then the requested action runs.
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    ViewActivity.loadFbAd();

                    click(id, pos);
                }
            });
        } else {
            sfinish(id, pos);


        }

    }

    /**
     * Second ad source. When its ad is loaded it is shown and the action runs once it closes;
     * otherwise the action runs at once.
     */
    private void sfinish(final int id, final int pos) {
        if (ViewActivity.mInterstitialAd.isLoaded()) {
            ViewActivity.mInterstitialAd.show();
            ViewActivity.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    SplashActivity.editor.putInt("AdClick", 0).apply();
                    // Starts loading a fresh ad so one can be ready for the next fifth tap.
                    ViewActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());

                    click(id, pos);
                }
            });
        } else
            click(id, pos);
    }

    /**
     * Only action 1 does anything. It opens SendActivity with the message text and its formatted
     * time as string extras, and the position indexes dataModels in the constructor's sorted
     * order.
     */
    private void click(int id, int position) {
        if (id == 1) {
            Intent intent = new Intent(context, SendActivity.class);
            intent.putExtra("Msg", "" + dataModels.get(position).getMsg());
            intent.putExtra("Time", "" + Utilities.getDate(Long.valueOf(dataModels.get(position).getTime())));
            context.startActivity(intent);
        }
    }

    // Counts clicks; on the fifth one an interstitial is shown before the action runs.
    public void clk(int id, int position) {
        // Example: a stored 3 becomes 4, is saved, and the action runs at once. A stored 4 becomes
        // 5, is saved, and the ad path is taken. The count never goes above 5, so until an ad
        // closes and resets it, every later tap takes the ad path again.
        int count = SplashActivity.shared_pref.getInt("AdClick", 0);
        if (count < 5) {
            count = count + 1;
        }
        SplashActivity.editor.putInt("AdClick", count).apply();
        if (count == 5) {
            loadAd(id, position);
        } else click(id, position);

    }
}
