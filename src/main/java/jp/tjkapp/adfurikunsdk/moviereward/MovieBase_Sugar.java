/*
 * Connects the GlossomAds video SDK to the AdnetworkWorker contract and plays either a reward or
 * an interstitial video, chosen by whether the worker's MovieData is a MovieRewardData. initWorker
 * reads the app and zone ids, registers a test device, pushes per-zone floor prices and configures
 * the SDK once per process through the static sIsConfigured flag; update only re-applies floor
 * prices. play checks the zone's readiness, records the impression and calls the matching show
 * method. After that, the lazily built ad listener reports finish and close back to the mediator,
 * while the reward listener reports only failed rewards. isReplay is reset in play and set on the
 * first shown finish, so each play notifies finish once.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.glossomads.GlossomAds;
import com.glossomads.Listener.GlossomAdsAdListener;
import com.glossomads.Listener.GlossomAdsAdRewardListener;
import com.glossomads.Model.GlossomAdsAdReward;

import java.util.HashMap;

class MovieBase_Sugar extends AdnetworkWorker {

    /**
     * Not assigned in this class; its runtime type alone decides isReward, so a MovieRewardData
     * selects the reward path and null or any other type selects the interstitial path.
     */
    protected MovieData mMovieData;
    /**
     * Guards the finished notification: play clears it and the first shown finish sets it, so a
     * repeated shown finish for the same play neither records nor notifies again.
     */
    protected boolean isReplay;

    /**
     * Not assigned in this class; it is used in log tags, the enable check and getAdnetworkKey.
     */
    protected String ADNETWORK_KEY;
    protected String ADNETWORK_NAME;

    /**
     * mAppId goes only to configure, while mZoneId is the zone that is checked and shown and is
     * the fallback zone list.
     */
    protected String mAppId;
    protected String mZoneId;

    @Override
    public void initWorker() {

        mLog.debug("adfurikun", getClassName() + " : init");
        // Runs before configure, so in test mode the stored device id is added before the SDK is
        // first set up.
        setTestDevice(mIsTestMode);

        mAppId = mOptions.getString("app_id");
        mZoneId = mOptions.getString("zone_id");
        // With no zone list in the options, the single zone id becomes the list, e.g. zone_id "z1"
        // and no all_zones give {"z1"}.
        String [] all_zone = mOptions.getStringArray("all_zones");
        if (all_zone == null || all_zone.length == 0) {
            all_zone = new String[] {mZoneId};
        }

        // Called after mZoneId is read, because the floor-price code falls back to mZoneId when
        // the options carry no zone list.
        setFloorPriceClientOption(mOptions);

        // The flag is static, so only the first worker of any kind in the process configures the
        // SDK, and its app id and zone list are the ones the SDK receives.
        if (!sIsConfigured) {
            GlossomAds.configure(mActivity, "adfully_ver:2.16.0", mAppId, all_zone);
            sIsConfigured = true;
        }
        // The reward listener is set on the SDK as a whole, not per zone, so only reward workers
        // install it, and each sets it again in play so a reward reaches the worker that showed it.
        if (isReward()) {
            GlossomAds.setSugarAdRewardListener(getGlossomAdsAdRewardListener());
        }
    }

    @Override
    public void resume(Activity activity) {

    }

    @Override
    public void pause() {

    }

    /**
     * Refreshes floor prices only; the app id, zone id and configured zone list stay as initWorker
     * set them.
     */
    @Override
    public void update(Bundle options) {
        setFloorPriceClientOption(options);
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isEnable() {
        return isEnable(ADNETWORK_KEY, "com.glossomads.GlossomAds");
    }

    @Override
    public boolean isProvideTestMode() {
        return false;
    }

    @Override
    public String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    /**
     * Readiness comes from the SDK for this worker's single zone, not from any local flag.
     */
    @Override
    public boolean isPrepared() {
        return GlossomAds.isReady(mZoneId);
    }

    @Override
    public void play(MovieMediater mm) {

        mLog.debug("adfurikun", ADNETWORK_KEY + ": play");
        // When the zone is not ready nothing happens. Otherwise the impression and the start
        // notification are sent before the show call is made.
        if (isPrepared()) {
            isReplay = false;
            callRecImpression();
            notifyMrListenerStartPlaying(getMovieData());
            if (isReward()) {
                GlossomAds.setSugarAdRewardListener(getGlossomAdsAdRewardListener());
                GlossomAds.showRewardVideo(mZoneId, getGlossomAdsAdListener());
            } else {
                GlossomAds.showVideo(mZoneId, getGlossomAdsAdListener());
            }
        }
    }

    /**
     * Created once per worker and reused for every play; each callback routes back through this
     * worker's notify methods and its isReplay flag.
     */
    private GlossomAdsAdListener getGlossomAdsAdListener() {
        if (mGlossomAdsAdListener == null) {
            mGlossomAdsAdListener = new GlossomAdsAdListener() {
                /**
                 * sugarの動画広告再生時に発火するコールバックメソッド
                 *
                 * @param zoneId ZoneId属性
                 */
                @Override
                public void onGlossomAdsVideoStart(String zoneId) {
                    mLog.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoStarted");
                }

                /**
                 * sugarの動画広告再生停止時に発火するコールバックメソッド
                 * 現時点では未実装
                 * @param zoneId ZoneId属性
                 */
                @Override
                public void onGlossomAdsVideoPause(String zoneId) {
                }

                /**
                 * sugarの動画広告再生停止後再開時に発火するコールバックメソッド
                 * 現時点では未実装
                 * @param zoneId ZoneId属性
                 */
                @Override
                public void onGlossomAdsVideoResume(String zoneId) {
                }

                /**
                 * sugarの動画広告スキップ時に発火するコールバックメソッド
                 * 現時点では未実装
                 * @param zoneId ZoneId属性
                 */
                @Override
                public void onGlossomAdsVideoSkip(String zoneId) {
                }

                /**
                 * sugarの動画広告停止時に発火するコールバックメソッド
                 *
                 * @param zoneId ZoneId属性
                 * @param isShown 表示の有無
                 */
                @Override
                public void onGlossomAdsVideoFinish(String zoneId, boolean isShown) {
                    mLog.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoFinished");
                    // Only a finish that was shown counts, and isReplay limits it to one recorded
                    // finish per play.
                    if (isShown) {
                        mLog.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoFinished.shown");
                        if (!isReplay) {
                            isReplay = true;
                            callRecFinished();
                            notifyMrListenerFinishedPlaying(getMovieData());
                        }
                    } else {
                        mLog.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoFinished.notShown");
                    }
                }

                /**
                 * sugarの動画広告クローズ時に発火するコールバックメソッド
                 *
                 * @param zoneId ZoneId属性
                 */
                @Override
                public void onGlossomAdsVideoClose(String zoneId) {
                    mLog.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoClosed");
                    // Close first tells the mediator this worker has finished, then the app
                    // listener, and it does so whether or not the video finished shown.
                    notifyFinishedPlaying(MovieBase_Sugar.this, getMovieData());
                    notifyMrListenerAdClose(getMovieData());
                }
            };
        }
        return mGlossomAdsAdListener;
    }

    /**
     * Static, so it is shared by every instance and subclass in the process.
     */
    protected static boolean sIsConfigured = false;
    GlossomAdsAdListener mGlossomAdsAdListener;

    /**
     * Reports only a failed reward to the app; a successful reward is just logged, because
     * completion already reaches the app through the shown-finish callback.
     */
    private GlossomAdsAdRewardListener getGlossomAdsAdRewardListener() {
        if (mGlossomAdsAdRewardListener == null) {
            mGlossomAdsAdRewardListener = new GlossomAdsAdRewardListener() {
                @Override
                public void onGlossomAdsAdReward(GlossomAdsAdReward glossomAdsAdReward) {
                    mLog.detail("adfurikun", ADNETWORK_KEY + ": adListener.onGlossomAdsAdReward success : " + glossomAdsAdReward.success());
                    if (!glossomAdsAdReward.success()) {
                        notifyMrListenerFailedPlaying(getMovieData());
                    }
                }
            };
        }
        return mGlossomAdsAdRewardListener;
    }

    GlossomAdsAdRewardListener mGlossomAdsAdRewardListener;

    private void setTestDevice(boolean isTest) {

        // Only in test mode: reads the stored Base64 value under "idfa", decodes it and registers
        // it as a test device; any exception is caught, so init continues without one.
        if (isTest && mActivity != null) {
            try {
                SharedPreferences adf_pref = mActivity.getApplicationContext().getSharedPreferences("adfurikun_adpref.dat", Activity.MODE_PRIVATE);
                String idfa_enc         = adf_pref.getString("idfa", "");
                String idfa_dec         = new String(Base64.decode(idfa_enc, Base64.NO_WRAP));
                GlossomAds.addTestDevice(idfa_dec);
            } catch (Exception e) {

            }
        }
    }

    /**
     * For each zone, sets the client option "bid_floor_" plus the zone id to that zone's entry in
     * the "fp" map, or null when the map or the entry is missing, e.g. zones {"a","b"} with fp
     * {"a":"1.5"} set bid_floor_a to "1.5" and bid_floor_b to null.
     */
    public void setFloorPriceClientOption(Bundle options) {
        if (options != null) {
            String [] all_zone = options.getStringArray("all_zones");
            if (all_zone == null || all_zone.length == 0) {
                all_zone = new String [] {mZoneId};
            }
            // The "fp" value must be a HashMap from zone id to price string, since it is cast to
            // one.
            HashMap<String, String> fpMap = (HashMap<String, String> )options.getSerializable("fp");
            for (String zid : all_zone) {
                String fp = null;
                if (fpMap != null) {
                    fp = fpMap.get(zid);
                }
                GlossomAds.setClientOption("bid_floor_" + zid, fp);
            }
        }
    }

    public boolean isReward() {
        boolean isReward;
        MovieData data = getMovieData();
        // True only for a non-null MovieRewardData.
        if (data != null && (data instanceof MovieRewardData)) {
            isReward = true;
        } else {
            isReward = false;
        }
        return isReward;
    }

    /**
     * Builds the log prefix from the play type and key, e.g. key "k" on a reward worker gives
     * "MovieReward_k".
     */
    protected String getClassName() {

        String class_head;

        if (isReward()) {
            class_head = "MovieReward_";
        } else {
            class_head = "MovieInter_";
        }

        return class_head + ADNETWORK_KEY;
    }

    @Override
    public MovieData getMovieData() {
        return mMovieData;
    }
}
