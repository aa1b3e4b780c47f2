package com.adsdk.android.ads.gdpr;

import android.app.Activity;

import com.adsdk.core.ConsentManager;

/**
 * GDPR 管理器
 */
public class OxConsentManager {

    /**
     * volatile so the double-checked lock never hands out a partly constructed instance to another
     * thread.
     */
    private static volatile OxConsentManager instance = null;

    /**
     * 单例模式，双重校验锁
     *
     * @return OxConsentManager
     */
    public static OxConsentManager getInstance() {
        if (instance == null) {
            synchronized (OxConsentManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance after the first check.
                if (instance == null) {//二次检查
                    instance = new OxConsentManager();
                }
            }
        }
        return instance;
    }

    private OxConsentManager() {
    }

    /**
     * 初始化
     *
     * @param activity     activity引用
     * @param gdprTool     gdpr 工具
     * @param mUmpConsentKey ump key
     * @param callback     回调
     */
    public void initialize(Activity activity, GDPRTool gdprTool, String mUmpConsentKey, ConsentCheckResultListener callback) {
        // All consent state is held by ConsentManager.INSTANCE; this class only delegates.
        ConsentManager.INSTANCE.init(activity, gdprTool, mUmpConsentKey, callback);
    }

    /**
     * 是否被GDPR
     *
     * @return GDPR 结果
     */
    public boolean isSubjectToGDPR() {
        return ConsentManager.INSTANCE.isConsentApplicable();
    }

    /**
     * 显示 GDPR 交互界面
     *
     * @param activity activity
     * @param isTest   是否测试
     * @param callback 回调
     */
    public boolean showConsentDialog(Activity activity, boolean isTest, ConsentDialogDismissCallback callback) {
        return ConsentManager.INSTANCE.showConsentDialog(activity, isTest, callback);
    }

}
