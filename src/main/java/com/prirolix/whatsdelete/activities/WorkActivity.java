/*
 * Main screen reached from the start flow. Two buttons launch the deleted-messages activity and
 * the status activity, and Back starts the exit screen instead of leaving.
 */
package com.prirolix.whatsdelete.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.prirolix.whatsdelete.ExitActivity;
import com.prirolix.whatsdelete.R;
import com.prirolix.whatsdelete.fragments.DeletedFragment;
import com.prirolix.whatsdelete.fragments.StatusFragment;

/**
 * Main screen: opens the deleted-messages list and the status saver. Back opens the exit screen.
 */
public class WorkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);

        findViewById(R.id.btn_deleted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Messages are captured only with notification access, so without it the system's
                // settings page opens first.
                if (NotificationManagerCompat.getEnabledListenerPackages(WorkActivity.this).contains(getPackageName())) {
                    startActivity(new Intent(WorkActivity.this, DeletedFragment.class));
                } else {
                    // Nothing waits for a result from the settings page; the access check runs
                    // again on the next tap, so access granted there takes effect then.
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                }
            }
        });

        findViewById(R.id.btn_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WorkActivity.this, StatusFragment.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; the exit screen opens on top
        // while this one stays in the back stack.
        startActivity(new Intent(this, ExitActivity.class));
    }
}
