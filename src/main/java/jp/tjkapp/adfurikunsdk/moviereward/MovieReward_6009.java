/*
 * Wraps a Nend rewarded video in the AdnetworkWorker contract, with one static MovieRewardData
 * shared by all instances. initWorker creates the ad only when api_key and adspot_id are both
 * non-empty and the spot id parses as an int; if creation fails the field stays null, and
 * isPrepared, preload, play and destroy all treat the worker as having no ad. preload requests a
 * load, and play shows the ad when it is loaded and not already playing. The rewarded listener
 * then reports the lifecycle: onStarted records the impression once, onCompleted records the
 * finish that the app treats as earned, and onClosed or onFailedToPlay clear isPlaying and notify
 * the mediator.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

class MovieReward_6009 extends AdnetworkWorker {

    public static final String ADNETWORK_NAME = "Nend";
    public static final String ADNETWORK_KEY = "6009";
    public static final String LISTENER_LOG = ADNETWORK_KEY + ": NendAdVideoListener.";

    /**
     * Static, so all instances report the same reward data object with this key and name.
     */
    private static final MovieRewardData mRewardData = new MovieRewardData(ADNETWORK_KEY, ADNETWORK_NAME);

    /**
     * Set on the first onStarted and cleared by onClosed or onFailedToPlay; it blocks isPrepared,
     * and so play, while a video runs.
     */
    private boolean isPlaying = false;

    private String mApikey;
    private String mSpotId;
    private NendAdRewardedVideo mNendAdRewardedVideo;

    @Override
    public void initWorker() {

        mLog.debug("adfurikun", ADNETWORK_KEY + " Reward : Nend init");

        mApikey = mOptions.getString("api_key");
        mSpotId = mOptions.getString("adspot_id");

        isPlaying = false;

        // Setup needs both values non-empty; parseInt throws on a non-numeric spot id before the
        // assignment, and the catch leaves the ad null.
        if (!(Util.isEmptyString(mApikey, true) || Util.isEmptyString(mSpotId, true))) {

            try {
                mNendAdRewardedVideo = new NendAdRewardedVideo(mActivity, Integer.parseInt(mSpotId), mApikey);
                mNendAdRewardedVideo.setMediationName("adfurikun");
                mNendAdRewardedVideo.setAdListener(getAdRewardedListener());

            } catch (Exception e) {

            }
        }

        // A null ad after setup means the worker stays unprepared for its lifetime, because
        // nothing else creates the ad.
        if (mNendAdRewardedVideo == null) {
            mLog.debug("adfurikun", ADNETWORK_KEY + " Reward : init is failed." + " Apikey : " + mApikey + " SpotId : " + mSpotId);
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
        // Releases the SDK ad without nulling the field, so later null checks still pass on the
        // released object.
        if (mNendAdRewardedVideo != null) {
            mNendAdRewardedVideo.releaseAd();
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
        // Prepared only when the ad exists, has loaded and isPlaying is false.
        if (mNendAdRewardedVideo != null && mNendAdRewardedVideo.isLoaded() && !isPlaying) {
            isPrepared = true;
        }

        mLog.debug("adfurikun", ADNETWORK_KEY + " Reward : isPrepared " + isPrepared);

        return isPrepared;
    }

    @Override
    public void preload() {
        // Loads only when no ad is loaded, so repeated preload calls keep an already cached ad.
        if (mNendAdRewardedVideo != null && !mNendAdRewardedVideo.isLoaded()) {
            mNendAdRewardedVideo.loadAd();
        }
    }

    @Override
    public void play(MovieMediater mm) {

        mLog.debug("adfurikun", ADNETWORK_KEY + " Reward : play");

        // Does nothing unless prepared; the impression and start notifications wait for onStarted
        // instead of being sent here.
        if (isPrepared()) {
            mNendAdRewardedVideo.showAd(mActivity);
        }
    }

    @Override
    public MovieRewardData getMovieData() {
        return mRewardData;
    }

    private NendAdRewardedListener mAdRewardedListener;

    /**
     * Lazily built once; the listener shares isPlaying and mRewardData with this worker.
     */
    private NendAdRewardedListener getAdRewardedListener() {
        if (mAdRewardedListener == null) {
            mAdRewardedListener = new NendAdRewardedListener() {

                @Override
                public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem rewardItem) {

                    // Only logged; the app's reward signal is the finished notification sent from
                    // onCompleted.
                    mLog.detail("adfurikun", LISTENER_LOG + "onRewarded");
                }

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

                    // Notifies the app of the failure before marking the worker finished for the
                    // mediator, then clears isPlaying so it can be prepared again.
                    notifyMrListenerFailedPlaying(mRewardData);
                    notifyFinishedPlaying(MovieReward_6009.this, mRewardData);
                    isPlaying = false;
                }

                @Override
                public void onShown(NendAdVideo nendAdVideo) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onShown");
                }

                @Override
                public void onClosed(NendAdVideo nendAdVideo) {

                    mLog.detail("adfurikun", LISTENER_LOG + "onClosed");
                    // Closing notifies the app, then the mediator, and clears isPlaying; it runs
                    // whether or not playback completed.
                    notifyMrListenerAdClose(mRewardData);
                    notifyFinishedPlaying(MovieReward_6009.this, mRewardData);
                    isPlaying = false;
                }

                @Override
                public void onStarted(NendAdVideo nendAdVideo) {

                    // The guard makes the impression and start notification happen once per show,
                    // even if onStarted repeats before the ad closes.
                    if (!isPlaying) {
                        mLog.detail("adfurikun", LISTENER_LOG + "onStarted");

                        notifyMrListenerStartPlaying(mRewardData);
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
                    // Records the finish and tells the app playback finished; isPlaying stays set
                    // until the close or failure callback.
                    callRecFinished();
                    notifyMrListenerFinishedPlaying(mRewardData);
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
        return mAdRewardedListener;
    }
}
