/*
 * Wraps a Five ad as a mediation worker that shows either an interstitial or a full-screen ad,
 * chosen by isInterstitial. initWorker records the real and the declared package names, reads the
 * slot id and initializes the SDK once. preload creates and loads an ad object for the slot,
 * isPrepared checks that it is LOADED, and play saves the mediater, sets sound and shows the ad. A
 * single listener reports start, finish and close. The isReplay flag keeps replays from being
 * reported again, and closing triggers the next preload.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdFullScreen;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;

import java.util.EnumSet;

public class MovieBase_6008 extends AdnetworkWorker {
    public static final String ADNETWORK_NAME = "Five";
    public static final String ADNETWORK_KEY = "6008";

    /** 呼び出しベースクラスMovieBaseのやつ【保持用】*/
    private MovieMediater mMovieMediater;
    /** 実際のパッケージ名 [保持用] */
    private String mRealPackageName;
    /** 申告中のパッケージ名 [保持用] */
    private String mGetInfoPackageName;
    /** 広告枠ID [保持用] */
    private String mSlotId;
    /** インタースティシャルのインスタンス */
    FiveAdInterstitial interstitial;
    /** リワードのインスタンス */
    FiveAdFullScreen fiveAdFullScreen;
    /** リプレイフラグ */
    private boolean isReplay;
    /**
     * FiveAdListenerのスーパークラスのオブジェクト
     */
    private FiveAdListener mFiveAdListener;

    /**
     * Built once and attached to every ad object that preload creates, so callbacks from any of
     * them share isReplay and mMovieMediater.
     */
    private FiveAdListener getFiveAdListener() {
        if (mFiveAdListener == null) {
            mFiveAdListener = new FiveAdListener () {
                @Override
                public void onFiveAdLoad (final FiveAdInterface adView) {
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdLoad slotId:" + adView.getSlotId());
                }
                @Override
                public void onFiveAdError (final FiveAdInterface adView, final FiveAdListener.ErrorCode errorCode) {
                    mLog.debug("adfurikun", getClassName() + ":FiveAdListener.onFiveAdError slotId:" + adView.getSlotId() + " errorCode:" + errorCode);
                }
                @Override
                public void onFiveAdClick (final FiveAdInterface adView) {
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdClick");
                }
                @Override
                public void onFiveAdClose (final FiveAdInterface adView) {
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdClose");
                    // The next ad is requested before the close and finish notices go out. preload
                    // returns early only if the current object is still LOADED or SHOWING.
                    preload();
                    notifyMrListenerAdClose(getMovieData());
                    notifyFinishedPlaying(MovieBase_6008.this, getMovieData());
                    // Clearing this flag needs the mediater saved in play; after destroy, or with
                    // no prior play, there is none to clear.
                    if (null != mMovieMediater) {
                        mMovieMediater.mPrevPlaying = false;
                    }
                }
                @Override
                public void onFiveAdStart (final FiveAdInterface f) {
                    // isReplay is set by onFiveAdReplay and cleared only in play. So the start
                    // notice and the impression are recorded once per play, not again for each
                    // replay.
                    if (!isReplay) {
                        mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdStart: slotId:" + f.getSlotId());
                        notifyMrListenerStartPlaying(getMovieData());
                        callRecImpression();
                    }
                }
                @Override
                public void onFiveAdPause (final FiveAdInterface fiveAd) {
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdPause");
                }
                @Override
                public void onFiveAdResume (final FiveAdInterface fiveAd) {
                    // The ringer mode is read again on resume, so a ringer change made while the
                    // ad was paused applies when it continues.
                    prepareSound();
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdResume");
                }
                @Override
                public void onFiveAdViewThrough (final FiveAdInterface f) {
                    // Like onFiveAdStart, a view-through during a replay is not recorded a second
                    // time.
                    if (!isReplay) {
                        mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdViewThrough");
                        callRecFinished();
                        notifyMrListenerFinishedPlaying(getMovieData());
                    }
                }
                @Override
                public void onFiveAdReplay (final FiveAdInterface f) {
                    isReplay = true;
                    mLog.debug("adfurikun", getClassName() + ": FiveAdListener.onFiveAdReplay");
                }
            };
        }
        return mFiveAdListener;
    }

    @Override
    protected void initWorker() {
        mLog.debug("adfurikun", getClassName() + ": five init");

        if (null != mActivity) {// 初期化
            // packageNameを取得しておく
            mRealPackageName = mActivity.getApplication().getPackageName().toLowerCase();
            String packageName = mOptions.getString("package_name");
            // An empty package_name is replaced with a fixed text that cannot equal a real package
            // name, so isPrepared always logs its mismatch warning in that case.
            if (TextUtils.isEmpty(packageName)) {
                packageName = "パッケージ名が未設定";
            }
            mGetInfoPackageName = packageName.toLowerCase();

            String appId = mOptions.getString("app_id");
            mSlotId = mOptions.getString("slot_id");
            // A slot id made only of spaces, such as " ", becomes null; preload then returns at
            // once and no ad is ever loaded.
            if (null != mSlotId && TextUtils.isEmpty(mSlotId.trim())) {
                mSlotId = null;
            }

            // The SDK is initialized only once per process. If it is already initialized, this
            // worker's app_id and test mode are not applied.
            if (!FiveAd.isInitialized()) {
                FiveAdConfig config = new FiveAdConfig(appId);
                config.formats = EnumSet.of(FiveAdFormat.INTERSTITIAL_LANDSCAPE, FiveAdFormat.INTERSTITIAL_PORTRAIT, FiveAdFormat.CUSTOM_LAYOUT);
                config.isTest = mIsTestMode;
                FiveAd.initialize(mActivity, config);
            }

            FiveAd.getSingleton().enableLoading(true);
        }
    }

    @Override
    public String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    @Override
    public boolean isPrepared() {
        // The mismatch only logs a warning and does not change the result. Both names were
        // lowercased, so "Com.Example" and "com.example" match.
        if (!mRealPackageName.equals(mGetInfoPackageName)) {
            mLog.debug_w("adfurikun", "*******************************************************");
            mLog.debug_w("adfurikun", "It is different from the package name that is declared.");
            mLog.debug_w("adfurikun", "Please AppID is sure not wrong.");
            mLog.debug_w("adfurikun", "アプリのパッケージ名が申告されているものと違うようです。");
            mLog.debug_w("adfurikun", "広告枠IDが間違っていないか確認してください。");
            mLog.debug_w("adfurikun", "アプリのパッケージ名: " + mRealPackageName);
            mLog.debug_w("adfurikun", "申請中のパッケージ名: " + mGetInfoPackageName);
            mLog.debug_w("adfurikun", "*******************************************************");
        }

        boolean result = false;
        // Only the object for the current kind is checked; if it is null the result stays false.
        if (isInterstitial()) {
            if (null != interstitial) {
                if (interstitial.getState() == FiveAdState.LOADED) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            if (null != fiveAdFullScreen) {
                if (fiveAdFullScreen.getState() == FiveAdState.LOADED) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        mLog.debug("adfurikun", getClassName() + ": try isPrepared: " + result);
        return result;
    }

    @Override
    public void preload() {
        // Without a slot id no ad object is created, so isPrepared stays false.
        if (TextUtils.isEmpty(mSlotId)) return;

        if (isInterstitial()) {
            // インタースティシャル広告を作成
            if (null != interstitial) {
                // A loaded or showing ad is kept as it is. An object in any other state is dropped
                // and replaced by a fresh one that starts loading.
                if (interstitial.getState() == FiveAdState.LOADED || interstitial.getState() == FiveAdState.SHOWING) {
                    return;
                }
                interstitial = null;
            }
            interstitial = new FiveAdInterstitial(mActivity, mSlotId);
            interstitial.setListener(getFiveAdListener());
            interstitial.loadAd(); // 広告ロード
        } else {
            // フルスクリーン広告を作成
            if (null != fiveAdFullScreen) {
                if (fiveAdFullScreen.getState() == FiveAdState.LOADED || fiveAdFullScreen.getState() == FiveAdState.SHOWING) {
                    return;
                }
                fiveAdFullScreen = null;
            }
            fiveAdFullScreen = new FiveAdFullScreen(mActivity, mSlotId);
            fiveAdFullScreen.setListener(getFiveAdListener());
            fiveAdFullScreen.loadAd(); // 広告ロード
        }
    }

    /**
     * サウンド準備
     */
    public void prepareSound() {
        if (null != mActivity) {
            AudioManager audioManager = null;
            // Sound stays on only in normal ringer mode. For example, RINGER_MODE_VIBRATE or
            // RINGER_MODE_SILENT makes soundFlag false and mutes the ad.
            boolean soundFlag = true;
            if (isInterstitial()) {
                if (null != interstitial) {
                    audioManager = (AudioManager)mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    soundFlag = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) ? soundFlag : false;
                    interstitial.enableSound(soundFlag);
                }
            } else {
                if (null != fiveAdFullScreen) {
                    audioManager = (AudioManager)mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    soundFlag = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) ? soundFlag : false;
                    fiveAdFullScreen.enableSound(soundFlag);
                }
            }
        }
    }

    @Override
    public void play(MovieMediater movieMediater) {
        mLog.debug("adfurikun", getClassName() + ": play");

        // The mediater is saved even when no ad is ready, so a close callback from an earlier
        // showing can still clear its mPrevPlaying flag.
        mMovieMediater = movieMediater;
        if (isPrepared()) {
            prepareSound();
            // Clearing isReplay before show lets this play report its start and finish once more.
            isReplay = false;
            if (isInterstitial()) {
                interstitial.show();
            } else {
                fiveAdFullScreen.show();
            }
        }
    }

    @Override
    public boolean isProvideTestMode() {
        return true;
    }

    @Override
    public boolean isEnable() {
        return isEnable(ADNETWORK_KEY, "com.five_corp.ad.FiveAd");
    }

    protected String getClassName() {
        // With getMovieData returning null in this class, this gives "MovieReward_6008", and the
        // full-screen path is used everywhere.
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

    @Override
    public void destroy() {
        // With both ad references gone, isPrepared returns false and the next preload builds a new
        // object. No SDK object is released here.
        interstitial = null;
        fiveAdFullScreen = null;
        if (null != mMovieMediater) {
            mMovieMediater = null;
        }
    }
}
