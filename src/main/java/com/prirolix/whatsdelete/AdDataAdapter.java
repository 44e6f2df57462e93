/*
 * Feeds a list of promoted-app records to an adapter view, one ad_item row per record. Each row
 * shows the record's name, download text and rating text, plus its icon, which Glide loads and
 * which runs the zoom animation. Tapping a row opens that app's store page through DClick.
 */
package com.prirolix.whatsdelete;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Holds the activity, which serves as the inflater's and Glide's context and launches the store
 * intents. It also holds the caller's record list, which the constructor keeps by reference and
 * reads in place on every call.
 */
public class AdDataAdapter extends BaseAdapter {
    Activity activity;
    List<ExitAct.ExitData> data;
    LayoutInflater layoutInflater;

    public AdDataAdapter(Activity activity, List<ExitAct.ExitData> data) {
        this.activity = activity;
        this.data = data;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the record's own id rather than its position as the row id.
        return data.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on each call and overwrites the incoming view argument. Each row gets
        // its own click listener bound to position i.
        view = layoutInflater.inflate(R.layout.ad_item, null);
        ImageView app_icon = view.findViewById(R.id.app_icon);
        final RelativeLayout app_download = view.findViewById(R.id.app_download);
        TextView app_name = view.findViewById(R.id.app_name);
        TextView app_install = view.findViewById(R.id.app_install);
        TextView app_rate = view.findViewById(R.id.app_rate);

        app_name.setText(data.get(i).getName());
        app_install.setText(data.get(i).getDown());
        app_rate.setText(data.get(i).getRate());

        Glide.with(activity).asBitmap().load(data.get(i).getIcon()).into(app_icon);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.zoom);
        app_icon.startAnimation(animation);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DClick(i);
            }
        });
        return view;
    }

    public void DClick(int i)
    {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + data.get(i).getPkg())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + data.get(i).getPkg())));
        }
    }
}
