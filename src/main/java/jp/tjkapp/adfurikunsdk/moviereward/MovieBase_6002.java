/*
 * Wraps an AdColony interstitial as a mediation worker. initWorker configures the SDK, preload
 * requests an ad for mZoneId through one shared listener, and that listener stores the filled ad
 * that isPrepared checks and play shows. When an ad closes, the listener reports the finish and
 * the close and then calls preload, so a new ad is fetched after each showing. The isLoadAd and
 * isSentImp flags are shared between these calls and the SDK callbacks.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

class MovieBase_6002 extends AdnetworkWorker {
    public static final String ADNETWORK_NAME = "AdColony";
    public static final String ADNETWORK_KEY = "6002";
    public String mAppId;
    public String[] mZoneIdList;
    public String mZoneId;
    public boolean isLoadAd = false;
    public AdColonyInterstitial mAdInterstitial;

    public boolean isSentImp = false;

    private AdColonyInterstitialListener mAdListener;
    /**
     * The listener is built once and reused for every request, so all callbacks write to this
     * worker's own fields.
     */
    AdColonyInterstitialListener getAdListener(){
        if (null == mAdListener) {
            mAdListener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // Clearing isLoadAd here and in onRequestNotFilled is what lets the next
                    // preload send a new request.
                    isLoadAd = false;
                    mLog.detail("adfurikun", getClassName() + ": adListener.onRequestFilled");
                    mAdInterstitial = ad;
                }
                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    // preload released the old ad before requesting, so mAdInterstitial stays null
                    // and isPrepared returns false until a later request is filled.
                    isLoadAd = false;
                    mLog.detail("adfurikun", getClassName() + ": adListener.onRequestNotFilled");
                }
                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    mLog.detail("adfurikun", getClassName() + ": adListener.onOpened");
                    // isSentImp limits callRecImpression to one call per showing; onClosed resets
                    // it for the next ad.
                    if (!isSentImp) { //Impressionコール
                        callRecImpression();
                    }
                    isSentImp = true;
                }
                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    mLog.detail("adfurikun", getClassName() + ": adListener.onClosed");
                    // Finish and close are reported before preload so that listeners hear of this
                    // ad before the next one is requested.
                    notifyFinishedPlaying(MovieBase_6002.this, getMovieData());
                    callRecFinished();
                    if (isInterstitial()) {
                        notifyMrListenerFinishedPlaying(getMovieData());
                    }
                    notifyMrListenerAdClose(getMovieData());
                    preload();
                    isSentImp = false;
                }
                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    mLog.detail("adfurikun", getClassName() + ": adListener.onClicked");
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad)  {
                    mLog.detail("adfurikun", getClassName() + ": adListener.onExpiring");
                    // If a request is already running, isLoadAd makes this preload do nothing.
                    preload();
                }
            };
        }

        return mAdListener;
    }

    private void adRelease() {
        if (null != mAdInterstitial) {
            mAdInterstitial.destroy(); // Ad Dispose
        }
        mAdInterstitial = null;
    }

    @Override
    public void destroy() {
        adRelease();
    }

    @Override
    public void initWorker() {
        mLog.debug("adfurikun", getClassName() + ": AdColony init");

        mAppId = mOptions.getString("app_id");
        mZoneId = mOptions.getString("zone_id");
        mZoneIdList = mOptions.getStringArray("all_zones");
        // With a non-empty all_zones array every listed zone is configured; otherwise only zone_id
        // is. Requests always use zone_id.
        if (mZoneIdList != null && mZoneIdList.length > 0) {
            AdColony.configure(mActivity, mAppId, mZoneIdList);
        } else {
            // 広告のセット
            AdColony.configure(mActivity, mAppId, mZoneId);
        }
    }

    public String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    @Override
    public void resume(Activity activity) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void preload() {
        // isLoadAd is set before the request and is cleared only by the filled or not-filled
        // callbacks. Until one of them arrives, further preloads return at once.
        if (!isLoadAd){ // すでに広告の取得中でないとき
            isLoadAd = true;
            adRelease();

            AdColony.requestInterstitial(mZoneId, getAdListener(), null);
        }
    }

    @Override
    public boolean isPrepared() {

        boolean result = false;
        // An ad that AdColony reports as expired counts as not ready.
        if (mAdInterstitial != null && !mAdInterstitial.isExpired()){
            result = true;
        }

        mLog.debug("adfurikun", getClassName() + ": try isPrepared: "+ result);

        return result;
    }

    public void setRewardListener(){

    }

    @Override
    public void play(MovieMediater mediater) {
        mLog.debug("adfurikun", getClassName() + ": play");

        // When no ad is ready, play shows nothing and starts no callbacks.
        if (isPrepared()){
            notifyMrListenerStartPlaying(getMovieData());
            setRewardListener();
            mAdInterstitial.show();
        }
    }

    @Override
    public boolean isProvideTestMode() {
        return false;
    }

    @Override
    public boolean isEnable() {
        return isEnable(ADNETWORK_KEY, "com.adcolony.sdk.AdColony");
    }

    protected String getClassName() {
        // With getMovieData returning null in this class, isInterstitial is false and the name is
        // "MovieReward_6002".
        String name = (isInterstitial() ? "MovieInter_" : "MovieReward_");
        return name + ADNETWORK_KEY;
    }

    public MovieData getMovieData(){
        return  null;
    }

    public boolean isInterstitial(){
        MovieData data = getMovieData();
        return (null != data && data instanceof MovieInterData);
    }



}
