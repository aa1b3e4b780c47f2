/*
 * Wraps one MaxInterstitialAd per helper and funnels its MAX callbacks into the internal listener.
 * Every load and show hops to the activity's UI thread, and nothing happens once mActivity is
 * null. MAX extra parameters are stored in a map and applied again before every load. The
 * main-thread handler holds pending retries, and destroyAd clears it before destroying the ad, so
 * no retry can fire against a destroyed instance.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.ApsAdManager;
import com.adsdk.core.EventTracker;
import com.adsdk.core.MaxApsLoader;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * AppLovin MAX interstitial. Each load carries the stored MAX extra parameters and, where APS has
 * an interstitial slot, the APS bid. After a load failure it retries with exponential backoff.
 */
public class FallbackInterstitialAdHelper extends OxInterstitialAdHelper implements MaxAdListener, MaxAdRevenueListener {

    public MaxInterstitialAd mInterstitialAd;
    /**
     * Consecutive load failures; 0 means no retry is pending or used up.
     */
    public int mRetryCount;
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public FallbackInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public boolean isReady() {
        // Not ready until the first load has created the MAX instance and MAX reports an ad.
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    @Override
    public void loadAdInternal(String placement) {
        if (mActivity == null) return;
        // runOnUiThread runs the load at once on the UI thread; from any other thread it posts the
        // load there.
        mActivity.runOnUiThread(() -> loadAdNow(placement));
    }

    private void loadAdNow(String placement) {
        // The base class does its load bookkeeping before MAX is asked for an ad.
        super.loadAdInternal(placement);
        // The instance is created lazily and then reused, so the listeners are attached only once.
        if (mInterstitialAd == null) {
            mInterstitialAd = new MaxInterstitialAd(mAdUnitId, mActivity);
            mInterstitialAd.setListener(this);
            mInterstitialAd.setRevenueListener(this);
        }
        MaxInterstitialAd ad = mInterstitialAd;
        // Reapplied on every load, so parameters set after creation also reach the next request.
        for (Map.Entry<String, String> parameter : mMaxExtraParameterMap.entrySet()) {
            ad.setExtraParameter(parameter.getKey(), parameter.getValue());
        }
        // With an APS interstitial slot, APS places its bid through the local extra parameter and
        // then calls loadAd; otherwise MAX loads alone.
        if (ApsAdManager.hasInterstitialSlot(mActivity)) {
            ApsAdManager.loadInterstitialAd(mActivity, new MaxApsLoader(ad::setLocalExtraParameter, ad::loadAd));
        } else {
            ad.loadAd();
        }
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        if (mActivity == null) return;
        mActivity.runOnUiThread(() -> showAdOnUiThread(placement));
    }

    private void showAdOnUiThread(String placement) {
        // Not ready is logged as a limitation, and nothing is shown.
        if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        // A memory limit blocks the show even when an ad is ready, and the blocked show is
        // reported with the message "Memory limit reached".
        if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            EventTracker.logMemoryLimited("interstitial", mAdUnitId, placement);
            mInternalAdListener.onAdNetworkResult(mAdUnitId, "Memory limit reached", placement, null, null, null, 0, null, getDuration(mRequestTimestamp));
            return;
        }
        // The show is logged and the base class records it before MAX displays the ad, so the
        // display callbacks already find mShowPlacement set.
        clientInvokingShowAd(placement, null);
        super.showAd(placement);
        mInterstitialAd.showAd(placement);
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // Only stored here; the pair takes effect at the next load.
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void destroyAd() {
        // A null token removes every pending retry posted on this handler.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        super.destroyAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // A successful load resets the counter, so the next run of failures starts again at 2 s.
        mRetryCount = 0;
        mInternalAdListener.onAdRevenuePaid(mAdUnitId, mLoadPlacement, getDuration(mRequestTimestamp), null, ad.getNetworkName(), null, 0, 0, ad.getCreativeId(), ad.getRevenue());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        mInternalAdListener.onAdRequested(mAdUnitId, error.getMessage(), mLoadPlacement, getDuration(mRequestTimestamp));
        // Retries run only when mReload is set; otherwise a failure is only reported.
        if (mReload) {
            mIsReloadingInLoadFailed = true;
            // Retry n waits 2^n s, at most six times, as the Google helper does.
            mRetryCount++;
            // For example, the first failure waits 2 s and the sixth waits 64 s; the seventh posts
            // nothing, and no retry is posted again until a load succeeds.
            if (mRetryCount <= 6) {
                // The placement is copied now, so a load started meanwhile with another placement
                // does not change what the retry requests.
                String placement = mLoadPlacement;
                mMainHandler.postDelayed(() -> loadAdInternal(placement), TimeUnit.SECONDS.toMillis((long) Math.pow(2, mRetryCount)));
            }
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        mInternalAdListener.onAdWaterfallStep(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), null, 0, 0, ad.getCreativeId(), ad.getRevenue());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // MAX may pass a null ad here, so the network name is guarded.
        String networkName = ad == null ? null : ad.getNetworkName();
        mInternalAdListener.onAdNetworkResult(mAdUnitId, error.getMessage(), mShowPlacement, null, networkName, null, 0, null, getDuration(mRequestTimestamp));
        if (mReload) {
            mIsReloadingInDisplayFailed = true;
            // A display failure reloads at once, without backoff or any change to the retry count.
            loadAdInternal(mLoadPlacement);
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        mInternalAdListener.onAdBidResponse(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), null, 0, ad.getCreativeId(), ad.getRevenue());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        mInternalAdListener.onAdWaterfallStepTimed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), null, 0, 0, ad.getCreativeId(), ad.getRevenue(), getDuration(mShowingTimestamp));
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Revenue is tracked under the placement of the show that earned it.
        AdRevenueTracker.trackMaxAdRevenue(ad, mShowPlacement);
    }
}
