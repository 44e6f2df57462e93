/*
 * Shows a full-screen splash for six seconds while it prepares shared storage and fetches three
 * remote lists, then hands off to StartActivity. onCreate opens the "Prefs" preferences and a
 * local SQLite database, creating two tables if they are absent, and keeps both in static fields
 * that other screens read. Three background tasks each queue one asynchronous request. Each
 * non-null response is turned back into JSON with Gson and saved under its own key ("StartData",
 * "StartBanner", "StartInte"), and StartActivity parses those keys. The hand-off runs on a timer
 * and does not wait for the requests, so a reply that comes after six seconds is only read on a
 * later launch.
 */
package com.prirolix.whatsdelete;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.prirolix.whatsdelete.ExitAct.ApiClient;
import com.prirolix.whatsdelete.ExitAct.ApiInterface;
import com.prirolix.whatsdelete.ExitAct.ExitData;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * Assigned only in onCreate, so it stays null until this splash has run in the current
     * process.
     */
    public static SQLiteDatabase db;
    /**
     * Shared with StartActivity, which reopens "Prefs" and recreates the editor when a restarted
     * process left these null.
     */
    public static SharedPreferences shared_pref;
    public static SharedPreferences.Editor editor;
    ApiInterface apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        shared_pref = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = shared_pref.edit();

        db = openOrCreateDatabase("db_sticker", MODE_PRIVATE, null);
        // IF NOT EXISTS makes both statements no-ops after the first launch, and the UNIQUE
        // columns (s_id here, c_name below) reject a second row with a value already stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_sticker(st_id INTEGER PRIMARY KEY AUTOINCREMENT,s_id VARCHAR(100) UNIQUE,s_name VARCHAR(100),s_main_name VARCHAR(100),s_cat VARCHAR(50));");
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_StckCat(c_id INTEGER PRIMARY KEY AUTOINCREMENT,c_name VARCHAR(100) UNIQUE,c_main_name VARCHAR(100),is_added INTEGER);");

        Fabric.with(this, new Answers(), new Crashlytics());

        new AdRequest.Builder().addTestDevice("BBECDBA6DE53C6E8B4C02385ED9795B4");
        AdSettings.addTestDevice("9c860175-2b6e-4823-829e-86b1bb565f65");
        // One Retrofit service instance is shared by all three tasks below.
        apiService = ApiClient.getClient().create(ApiInterface.class);

        // The three requests finish in no fixed order, but each writes a different preference key,
        // so they never overwrite one another.
        new async_data().execute("");
        new async_ban().execute("");
        new async_ads().execute("");

        Handler handler = new Handler();
        // After 6000 ms the next screen opens and the splash finishes, so Back does not return
        // here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                SplashActivity.this.finish();

            }
        }, 6000);

    }

    /**
     * Fetches the promo list stored under "StartInte", from which StartActivity picks one random
     * entry for its full-screen overlay.
     */
    class async_ads extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // enqueue returns at once and Retrofit runs the callback later on the main thread, so
            // doInBackground only issues the request and returns true.
            apiService.getAppAds().enqueue(new Callback<List<ExitData>>() {
                @Override
                public void onResponse(Call<List<ExitData>> call, Response<List<ExitData>> response) {
                    List<ExitData> dataList = response.body();
                    // A null body leaves any earlier stored JSON as it was, while an empty list is
                    // still saved as an empty JSON array.
                    if (dataList != null) {
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(dataList);
                        editor.putString("StartInte", jsonString);
                        editor.apply();
                    }
                }

                @Override
                public void onFailure(Call<List<ExitData>> call, Throwable t) {
                    // Failures are only logged, and the value saved on an earlier run stays in
                    // place.
                    Log.e("err111===>", t.toString());
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {

        }
    }

    /**
     * Same flow as async_ads, but the list is saved under "StartBanner" and feeds StartActivity's
     * image slider.
     */
    class async_ban extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            apiService.getAppBanner().enqueue(new Callback<List<ExitData>>() {
                @Override
                public void onResponse(Call<List<ExitData>> call, Response<List<ExitData>> response) {
                    List<ExitData> dataList = response.body();
                    if (dataList != null) {
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(dataList);
                        editor.putString("StartBanner", jsonString);
                        editor.apply();
                    }
                }

                @Override
                public void onFailure(Call<List<ExitData>> call, Throwable t) {
                    Log.e("err11===>", t.toString());
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {

        }
    }

    /**
     * Same flow again, saving under "StartData", which StartActivity hands to the grid adapter.
     */
    class async_data extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            apiService.getAppData().enqueue(new Callback<List<ExitData>>() {
                @Override
                public void onResponse(Call<List<ExitData>> call, Response<List<ExitData>> response) {
                    List<ExitData> dataList = response.body();
                    if (dataList != null) {
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(dataList);
                        editor.putString("StartData", jsonString);
                        editor.apply();
                    }
                }

                @Override
                public void onFailure(Call<List<ExitData>> call, Throwable t) {
                    Log.e("err===>", t.toString());
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {

        }
    }
}
