/*
 * Wraps a Nend interstitial video in the AdnetworkWorker contract, with one static MovieInterData
 * shared by all instances. initWorker builds the ad only when api_key and adspot_id are both
 * non-empty and the spot id parses as an int; otherwise the ad stays null, and isPrepared,
 * preload, play and destroy treat the worker as having no ad. preload starts a load, and play
 * shows the ad when it is loaded and nothing is playing. The listener drives the rest: onStarted
 * records the impression once, onCompleted records the finish, and onClosed or onFailedToPlay
 * clear isPlaying and tell the mediator this worker is done.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import net.nend.android.NendAdInterstitialVideo;
import net.nend.android.NendAdVideo;
import net.nend.android.NendAdVideoListener;

class MovieInter_6009 extends AdnetworkWorker {

    public static final String ADNETWORK_NAME = "Nend";
    public static final String ADNETWORK_KEY = "6009";
    public static final String LISTENER_LOG = ADNETWORK_KEY + ": NendAdVideoListener.";

    /**
     * Static, so every instance reports the same data object with this key and name.
     */
    private static final MovieInterData mInterData = new MovieInterData(ADNETWORK_KEY, ADNETWORK_NAME);

    /**
     * Set by onStarted and cleared by onClosed or onFailedToPlay; while it is set, isPrepared
     * returns false, so play cannot show the ad again during playback.
     */
    private boolean isPlaying = false;

    private String mApikey;
    private String mSpotId;
    private NendAdInterstitialVideo mNendAdInterstitialVideo;

    @Override
    public void initWorker() {

        mLog.debug("adfurikun", ADNETWORK_KEY + " : Nend Interstital init");

        mApikey = mOptions.getString("api_key");
        mSpotId = mOptions.getString("adspot_id");

        isPlaying = false;

        // Both values must be non-empty; a non-numeric spot id makes parseInt throw before the
        // assignment, and the catch leaves the ad null.
        if (!(Util.isEmptyString(mApikey, true) || Util.isEmptyString(mSpotId, true))) {

            try {
                mNendAdInterstitialVideo = new NendAdInterstitialVideo(mActivity, Integer.parseInt(mSpotId), mApikey);
                mNendAdInterstitialVideo.setMediationName("adfurikun");
                mNendAdInterstitialVideo.setAdListener(getAdVideoListener());

            } catch (Exception e) {

            }
        }

        // Logs the options that were used; with a null ad the worker is never prepared.
        if (mNendAdInterstitialVideo == null) {
            mLog.debug("adfurikun", ADNETWORK_KEY + " Interstital : init is failed." + " Apikey : " + mApikey + " SpotId : " + mSpotId);
        }
    }

    @Override
    public void resume(Activity activity) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        // Releases the SDK ad but does not clear the field, so isPrepared and preload still see a
        // non-null ad afterwards.
        if (mNendAdInterstitialVideo != null) {
            mNendAdInterstitialVideo.releaseAd();
        }
    }

    @Override
    public boolean isEnable() {
        return isEnable(ADNETWORK_KEY, "net.nend.android.NendAdVideo");
    }

    @Override
    public boolean isProvideTestMode() {
        return false;
    }

    @Override
    public String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    @Override
    public boolean isPrepared() {

        boolean isPrepared = false;
        // Ready requires a built ad, a loaded ad and no playback in progress.
        if (mNendAdInterstitialVideo != null && mNendAdInterstitialVideo.isLoaded() && !isPlaying) {
            isPrepared = true;
        }

        mLog.debug("adfurikun", ADNETWORK_KEY + " Interstital : isPrepared " + isPrepared);

        return isPrepared;
    }

    @Override
    public void preload() {
        // Skips the load when an ad is already loaded, so repeated preload calls do not reload a
        // cached ad.
        if (mNendAdInterstitialVideo != null && !mNendAdInterstitialVideo.isLoaded()) {
            mNendAdInterstitialVideo.loadAd();
        }
    }

    @Override
    public void play(MovieMediater mm) {

        mLog.debug("adfurikun", ADNETWORK_KEY + " Interstital : play");

        // Silent when not prepared; the start and impression notifications come later from
        // onStarted, not from here.
        if (isPrepared()) {
            mNendAdInterstitialVideo.showAd(mActivity);
        }
    }

    @Override
    public MovieInterData getMovieData() {
        return mInterData;
    }

    private NendAdVideoListener mAdVideoListener;

    /**
     * Built once and reused; the listener reads and writes this worker's isPlaying flag and
     * reports with mInterData.
     */
    private NendAdVideoListener getAdVideoListener() {
        if (mAdVideoListener == null) {
            mAdVideoListener = new NendAdVideoListener() {
                @Override
                public void onLoaded(NendAdVideo nendAdVideo) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onLoaded");
                }

                @Override
                public void onFailedToLoad(NendAdVideo nendAdVideo, int errorCode) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onFailedToLoad");
                }

                @Override
                public void onFailedToPlay(NendAdVideo nendAdVideo) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onFailedToPlay");

                    // Tells the app about the failure before telling the mediator the worker is
                    // finished, then clears isPlaying so the worker can become prepared again.
                    notifyMrListenerFailedPlaying(mInterData);
                    notifyFinishedPlaying(MovieInter_6009.this, mInterData);
                    isPlaying = false;
                }

                @Override
                public void onShown(NendAdVideo nendAdVideo) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onShown");
                }

                @Override
                public void onClosed(NendAdVideo nendAdVideo) {
                    mLog.detail("adfurikun", LISTENER_LOG + "onClosed");
                    // Closing notifies the app and the mediator and clears isPlaying, ending the
                    // play cycle whether or not onCompleted came first.
                    notifyMrListenerAdClose(mInterData);
                    notifyFinishedPlaying(MovieInter_6009.this, mInterData);
                    isPlaying = false;
                }

                @Override
                public void onStarted(NendAdVideo nendAdVideo) {
                    // Only the first onStarted after isPlaying was cleared records the impression
                    // and notifies start; later calls just keep the flag set.
                    if (!isPlaying) {
                        mLog.detail("adfurikun", LISTENER_LOG + "onStarted");

                        notifyMrListenerStartPlaying(mInterData);
                        callRecImpression();
                    }
                    isPlaying = true;
                }

                @Override
                public void onStopped(NendAdVideo nendAdVideo) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onStopped");
                }

                @Override
                public void onCompleted(NendAdVideo nendAdVideo) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onCompleted");
                    // Records the finish but leaves isPlaying set; only onClosed or onFailedToPlay
                    // clear it.
                    callRecFinished();
                    notifyMrListenerFinishedPlaying(mInterData);
                }

                @Override
                public void onAdClicked(NendAdVideo nendAdVideo) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onAdClicked");
                }

                @Override
                public void onInformationClicked(NendAdVideo nendAdVideo) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onInformationClicked");
                }
            };
        }
        return mAdVideoListener;
    }
}
