/*
 * Replacement for the Thinking Analytics SDK's configuration (not served here): it holds the app
 * id and server URL that it is made with.
 */
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {

    public final String appId;
    public final String serverUrl;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        // The context is ignored and each call makes a new config, whereas the Thinking Analytics
        // SDK reuses one config per app id and context.
        return new TDConfig(appId, serverUrl);
    }
}
