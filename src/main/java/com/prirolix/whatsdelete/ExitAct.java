package com.prirolix.whatsdelete;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The promoted-app lists: one entry's data, the list server's API and its client.
 */
public class ExitAct {

    /**
     * One promoted app, as the list server sends it and as the prefs keep it.
     */
    public static class ExitData {
        private int id;
        private String name;
        private String down;
        private String rate;
        private String icon;
        private String pkg;
        private String ban;
        private String inter;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDown() {
            return down;
        }

        public String getRate() {
            return rate;
        }

        public String getIcon() {
            return icon;
        }

        public String getPkg() {
            return pkg;
        }

        public String getBan() {
            return ban;
        }

        public String getInter() {
            return inter;
        }
    }

    public interface ApiInterface {
        @GET("app_data.json")
        Call<List<ExitData>> getAppData();

        @GET("app_banner.json")
        Call<List<ExitData>> getAppBanner();

        @GET("app_ads.json")
        Call<List<ExitData>> getAppAds();
    }

    public static class ApiClient {
        /**
         * The list server's address: the system property "promo.url", else the stand-in on this
         * machine.
         */
        public static String getBaseUrl() {
            return System.getProperty("promo.url", "http://localhost:8080/");
        }

        public static Retrofit getClient() {
            return new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }
}
