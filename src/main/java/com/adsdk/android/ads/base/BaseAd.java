package com.adsdk.android.ads.base;

import android.app.Activity;

import com.adsdk.core.KeywordsManager;
import com.adsdk.android.ads.OxAdSdkManager;

import java.util.HashMap;

/**
 * 基础广告
 */
public abstract class BaseAd {

    protected String mAdUnitId;

    protected String mCreativeId;

    protected String mNetworkName;

    /**
     * Status text that appendLimitation appends as the reason for a restricted show.
     */
    protected String mAdStatus = "Ad is idle";

    /**
     * Zero means no restricted show has been recorded since the last unrestricted one;
     * appendLimitation sets it and clientInvokingShowAd clears it.
     */
    protected long mLastShowFailedTimestamp = 0;

    protected final HashMap<String, String> mMaxExtraParameterMap = new HashMap<>(2);

    protected boolean mDisplayCalled;

    protected Activity mActivity;

    protected long mRequestTimestamp;

    protected String mLoadPlacement;

    protected long mShowingTimestamp;

    protected String mShowPlacement;

    public BaseAd(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    /**
     * 添加当前广告状态
     *
     * @param placement 广告位
     * @return 附加了状态和失败间隔的字符串
     */
    public String appendLimitation(String placement) {
        // A null placement returns null and leaves the timestamp unchanged.
        if (placement == null) return null;
        String pl = placement + ", Reason: " + mAdStatus;
        long now = System.currentTimeMillis();
        // Each call measures from the previous call: calls at 1000 and 4000 ms give the second
        // string "Failed interval: 3000".
        if (mLastShowFailedTimestamp != 0) {
            pl += ", Failed interval: " + (now - mLastShowFailedTimestamp);
        }
        mLastShowFailedTimestamp = now;
        return pl;
    }

    /**
     * 客户呼出显示广告
     *
     * @param placement 广告位
     * @param limit     限制
     */
    public void clientInvokingShowAd(String placement, String limit) {
        // A null limit means the show went ahead, so the next failure starts a fresh interval.
        if (limit == null) {
            mLastShowFailedTimestamp = 0;
        }
    }

    /**
     * 请求广告持续时间
     *
     * @return 时长
     */
    public long getDuration(long tr) {
        // tr is a start time in epoch milliseconds, such as mRequestTimestamp.
        return System.currentTimeMillis() - tr;
    }

    /**
     * 是否准备好
     *
     * @return true 准备好, false 未准备好
     */
    public abstract boolean isReady();

    /**
     * 加载广告
     */
    public void loadAd() {
        loadAd(null);
    }

    /**
     * 加载广告
     *
     * @param loadPlacement 加载广告位
     */
    public void loadAd(String loadPlacement) {
        // 更新当前定向关键字
        KeywordsManager.getInstance().updateKeywords();

        // 是否初始化完成
        if (OxAdSdkManager.getInstance().isSdkInitialed()) {
            // The placement is captured in the init callback so a load deferred until
            // initialization keeps it.
            loadAdInternal(loadPlacement);
        } else {
            // 初始化SDK
            OxAdSdkManager.getInstance().initialize(mActivity, () -> loadAdInternal(loadPlacement));
        }
    }

    /**
     * 加载广告
     *
     * @param placement 加载广告位
     */
    public abstract void loadAdInternal(String placement);

    /**
     * 客户端展示受限时回调
     *
     * @param placement 具体展示位置
     */
    public abstract void onClientShowingLimitation(String placement);

    /**
     * 客户端展示受限时回调
     *
     * @param placement 具体展示位置
     */
    public abstract void onClientShowingLimitation(String reason, String placement);

    /**
     * Sets a custom extra parameter for MAX; does nothing in this base class.
     *
     * @param key   The key for the custom extra parameter you want to set.
     * @param value The value for the custom extra parameter you want to set.
     */
    public void setExtraParametersForMax(final String key, final String value) {

    }

    /**
     * 销毁广告
     */
    public abstract void destroyAd();
}
