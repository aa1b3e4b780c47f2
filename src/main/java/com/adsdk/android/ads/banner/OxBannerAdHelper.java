/*
 * Manages one banner or MRec ad view for the game. It picks a MAX or Google view loader once, at
 * construction, from the mediation platform. The game calls loadAdInternal and then showAd with a
 * container; the loader calls back into the package-private methods, which update state and then
 * notify the client listener and the event tracker. The load placement and timestamp recorded at
 * load, and the show placement recorded at show, tag every later event. destroyAd drops the
 * listener, detaches the view and destroys it, so the helper must not be reused afterwards.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.BaseAd;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.core.AdLogger;
import com.adsdk.core.EventTracker;

/**
 * A banner, or through OxMrecAdHelper an MRec: the platform's ad view is loaded, put into the
 * container the game gives, shown, hidden and refreshed. Its events go to the client listener and
 * to the event tracker under the helper's format.
 */
public class OxBannerAdHelper extends BaseAd implements IBannerAd {

    private static final String TAG = "OxBannerAd";

    /**
     * "banner" or "mrec", as the event tracker names the format.
     */
    protected final String mAdFormat;
    /**
     * Chosen once in the constructor, so a later platform switch does not affect an existing
     * helper.
     */
    private final AdViewLoader mAdViewLoader;
    private BannerAdListener mAdListener;
    /**
     * Set by the first successful load and cleared only by destroyAd; a later failed load leaves
     * it true.
     */
    private boolean mLoaded;

    protected OxBannerAdHelper(Activity activity, String adUnitId, String adFormat) {
        super(activity, adUnitId);
        mAdFormat = adFormat;
        // Only the value 0 selects AppLovin MAX; any other value selects AdMob, as for the other
        // formats.
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            mAdViewLoader = new MaxAdViewLoader(this, activity, adUnitId);
        } else {
            mAdViewLoader = new GoogleAdViewLoader(this, activity, adUnitId);
        }
    }

    public static OxBannerAdHelper createAd(Activity activity, String adUnitId) {
        return new OxBannerAdHelper(activity, adUnitId, "banner");
    }

    public void setAdListener(BannerAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public boolean isReady() {
        return mLoaded;
    }

    @Override
    public void loadAdInternal(String placement) {
        AdLogger.logDebugTagged(TAG, "Loading " + mAdFormat + " for " + mAdUnitId);
        // The load placement and request time tag the loaded or failed event; its duration is
        // measured from this timestamp.
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        EventTracker.logAdRequest(mAdFormat, mAdUnitId, placement);
        mAdViewLoader.load();
    }

    @Override
    public void showAd(ViewGroup container) {
        showAd(container, null);
    }

    /**
     * Moves the ad view into the container and shows it. A view that is not loaded yet shows once
     * it is, and the show is logged with its limitation.
     */
    @Override
    public void showAd(ViewGroup container, String placement) {
        // Recorded even when the ad is not ready, so a later impression or click is logged under
        // this placement.
        mShowPlacement = placement;
        View adView = mAdViewLoader.getView();
        ViewParent parent = adView.getParent();
        // A view can have only one parent, and addView throws if it already has one, so the view
        // is first removed from any other container.
        if (parent != container) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            container.addView(adView);
        }
        adView.setVisibility(View.VISIBLE);
        // The view stays attached and visible, so it appears by itself once the load completes.
        if (!isReady()) {
            onClientShowingLimitation(placement, "Ad Not Ready");
            return;
        }
        clientInvokingShowAd(placement, null);
        EventTracker.logAdShow(mAdFormat, mAdUnitId, placement, null);
        EventTracker.logAdShowing(mAdFormat, mAdUnitId, placement, mNetworkName, mCreativeId);
    }

    @Override
    public void hidAd() {
        // GONE keeps the view attached and loaded; the next showAd makes it visible again.
        mAdViewLoader.getView().setVisibility(View.GONE);
    }

    @Override
    public void startAutoRefresh() {
        mAdViewLoader.setAutoRefresh(true);
    }

    @Override
    public void stopAutoRefresh() {
        mAdViewLoader.setAutoRefresh(false);
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // The view is made with the helper and keeps the pair for this and every later load.
        mAdViewLoader.setExtraParameter(key, value);
    }

    @Override
    public void onClientShowingLimitation(String placement) {
        onClientShowingLimitation(null, placement);
    }

    @Override
    public void onClientShowingLimitation(String placement, String limitation) {
        // A limitation logged while the ad is not ready passes through appendLimitation before it
        // reaches the tracker.
        if (!isReady()) limitation = appendLimitation(limitation);
        EventTracker.logAdShow(mAdFormat, mAdUnitId, placement, limitation);
    }

    @Override
    public void destroyAd() {
        AdLogger.logDebugTagged(TAG, "destroy " + mAdFormat + " for " + mAdUnitId);
        // The listener is dropped first, so no callback can reach the client during teardown.
        mAdListener = null;
        mLoaded = false;
        mAdStatus = "Ad is idle";
        View adView = mAdViewLoader.getView();
        // The view is detached before it is destroyed, so no container keeps holding a dead view.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        mAdViewLoader.destroy();
    }

    // ======================== Loader callbacks ========================
    // The loaders are in this package and cannot reach the protected members of BaseAd.
    String showPlacement() {
        return mShowPlacement;
    }

    void onAdLoaded(String networkName, String creativeId, double revenue) {
        AdLogger.logDebugTagged(TAG, "Ad loaded for " + mAdUnitId);
        // Network and creative are kept so that showAd can log them with the showing event.
        mLoaded = true;
        mNetworkName = networkName;
        mCreativeId = creativeId;
        mAdStatus = "Ad load success";
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
        // The duration comes from the last loadAdInternal call, so a refresh load that the view
        // makes on its own measures from that earlier request.
        EventTracker.logAdLoaded(mAdFormat, mAdUnitId, mLoadPlacement, getDuration(mRequestTimestamp), null, networkName, null, 0, 0, creativeId, revenue);
    }

    void onAdLoadFailed(String error) {
        AdLogger.logDebugTagged(TAG, "Ad failed to load for " + mAdUnitId + ", error info: " + error);
        mAdStatus = "Ad load failed";
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed(mAdUnitId, error);
        }
        EventTracker.logAdFailed(mAdFormat, mAdUnitId, mLoadPlacement, error, getDuration(mRequestTimestamp));
    }

    void onAdImpression(String networkName, String creativeId, double revenue) {
        mAdStatus = "Ad has already shown";
        // Marks the start of the current showing.
        mShowingTimestamp = System.currentTimeMillis();
        if (mAdListener != null) {
            mAdListener.onAdDisplayed();
        }
        EventTracker.logAdImpression(mAdFormat, mAdUnitId, mShowPlacement, null, networkName, null, 0, 0, creativeId, revenue);
    }

    void onAdClicked(String networkName, String creativeId, double revenue) {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
        EventTracker.logAdClick(mAdFormat, mAdUnitId, mShowPlacement, null, networkName, null, 0, creativeId, revenue);
    }

    void onAdOpened() {
        if (mAdListener != null) {
            mAdListener.onAdOpened();
        }
    }

    void onAdClosed() {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }

    void onAdExpanded() {
        if (mAdListener != null) {
            mAdListener.onAdExpanded();
        }
    }

    void onAdCollapsed() {
        if (mAdListener != null) {
            mAdListener.onAdCollapsed();
        }
    }

    /**
     * The platform's ad view behind a banner helper.
     */
    interface AdViewLoader {
        View getView();

        void load();

        /**
         * Only a MAX view takes MAX extra parameters.
         */
        default void setExtraParameter(String key, String value) {
        }

        void setAutoRefresh(boolean enabled);

        void destroy();
    }
}
