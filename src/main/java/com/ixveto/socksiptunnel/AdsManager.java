package com.ixveto.socksiptunnel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.HttpURLConnection;
import java.net.URL;

import lorvevel.Lorvevel;

/**
 * Loads a banner and a daily interstitial once an HTTP check to a fixed URL succeeds; mirador is
 * required only by the banner path.
 */
public class AdsManager {
    private View mirador;
    private Activity actividad;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private Context ctx;
    boolean loaded=false;

    /**
     * With this constructor mirador stays null, so only CargarInterstitial may be used.
     */
    public AdsManager(Context ctx,Activity actividad){
        this.actividad=actividad;
        this.ctx=ctx;
    }

    public AdsManager(Context ctx, View mirador,Activity actividad){
        this.ctx=ctx;
        this.mirador=mirador;
        this.actividad=actividad;
    }
    /**
     * Polls on a background thread because network calls are not allowed on the UI thread.
     */
    public void CargarAdview(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // retry until the connectivity check answers 200
                while (true)
                    try {
                        URL url = new URL("http://example.com/");
                        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                        boolean ok = urlc.getResponseCode() == 200;
                        urlc.disconnect();
                        if (ok) {
                            // AdView must be created and attached on the UI thread.
                            actividad.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MostrarAdview();
                                }
                            });
                            return;
                        }
                    }catch (Exception  mE) {

                        // getMessage() may be null, which Log.e rejects with an exception that
                        // would end this thread.
                        Log.e("exce", String.valueOf(mE.getMessage()));
                    }
            }
        }).start();
    }
    private void MostrarAdview(){

        mAdView = new AdView(ctx);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdListener(new AdListener() {

            @Override public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("ADMOB_DEBUG", "AD LOADED 1");
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.e("ADMOB_DEBUG", "Not posible load ad ADview "+(errorCode == AdRequest.ERROR_CODE_NO_FILL));

            }

            @Override public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.e("ADMOB_DEBUG", "AD OPENED 1");
            }

            @Override public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.e("ADMOB_DEBUG", "AD HAS LEFT APP");

            }

            @Override public void onAdClosed() {
                // Code to be executed when the user is about to
                // return to the app after tapping on an ad.
                Log.e("ADMOB_DEBUG","AD CLOSED");
            }
        });
        mAdView.setAdUnitId(Lorvevel.getad(1));
        // Throws NullPointerException if the two-argument constructor was used, as mirador is then
        // null.
        LinearLayout adsense=mirador.findViewById(R.id.adsense);
        // Without the adsense container the banner is built but never requested.
        if(adsense !=null) {
            adsense.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

    }
    /**
     * Shows at most one interstitial per 24 hours; the next allowed time is stored in the
     * "intersitial" preferences.
     */
    public void CargarInterstitial(){
        final SharedPreferences  preferences=ctx.getSharedPreferences("intersitial",Context.MODE_PRIVATE);
        long date=preferences.getLong("date",0);

        // A stored value of 0 (never shown) always passes this check.
        if (System.currentTimeMillis() > date)
        {
            Log.e("ADMOB","cargado intersitail");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // retry until the connectivity check answers 200
                    while (true)
                        try {
                            URL url = new URL("http://example.com/");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            boolean ok = urlc.getResponseCode() == 200;
                            urlc.disconnect();
                            if (ok) {
                                actividad.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MostrarInterstitial(preferences);
                                    }
                                });
                                return;
                            }
                        }catch (Exception  mE) {

                            // A null message is logged as "null", as in the banner thread.
                            Log.e("ADMOB", String.valueOf(mE.getMessage()));
                        }
                }
            }).start();
        }
    }
    /**
     * The ad is shown as soon as it loads, not at a chosen moment.
     */
    private void MostrarInterstitial(final SharedPreferences preferences){
        mInterstitialAd = new InterstitialAd(ctx);
        String id=Lorvevel.getad(2);
        mInterstitialAd.setAdUnitId(id);
        mInterstitialAd.setAdListener(new AdListener() {

            @Override public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mInterstitialAd.show();
                loaded=true;
                // The 24 h cooldown starts only after a successful load, so failed loads retry on
                // the next call.
                preferences.edit().putLong("date",DateUtils.DAY_IN_MILLIS+System.currentTimeMillis()).apply();

                Log.e("ADMOB_DEBUG", "AD LOADED 1");
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.e("ADMOB_DEBUG", "Not posible load ad "+errorCode);

            }

            @Override public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.e("ADMOB_DEBUG", "AD OPENED 1");
            }

            @Override public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.e("ADMOB_DEBUG", "AD HAS LEFT APP");

            }

            @Override public void onAdClosed() {
                // Code to be executed when the user is about to
                // return to the app after tapping on an ad.
                Log.e("ADMOB_DEBUG","AD CLOSED");
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
