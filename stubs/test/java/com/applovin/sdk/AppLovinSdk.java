// Stand-in for the AppLovin ad network, which cannot be reached here (test and example class path
// only; it comes before the real applovin-sdk 13.1.0 class on the class path): init calls back at
// once with the country "US", and the Mediation Debugger opens the SDK's own MaxDebuggerActivity.
package com.applovin.sdk;

import android.content.Context;
import android.content.Intent;

import com.applovin.mediation.MaxDebuggerActivity;

import java.util.List;

public final class AppLovinSdk {
    public static final String VERSION = "13.1.0";

    private static AppLovinSdk instance;

    /** The configuration the last init was given (for the test's checks). */
    public static AppLovinSdkInitializationConfiguration initializedWith;

    private final Context context;
    private final AppLovinSdkSettings settings;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
        this.settings = new AppLovinSdkSettings(this.context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context);
        return instance;
    }

    /** Forgets the instance and the last init, as a new process would. */
    public static synchronized void reset() {
        instance = null;
        initializedWith = null;
    }

    /** Called by AppLovinPrivacySettings when a privacy flag changes; nothing to re-initialize here. */
    static void reinitializeAll(Boolean hasUserConsent, Boolean doNotSell) {
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public boolean isInitialized() {
        return initializedWith != null;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        initializedWith = configuration;
        listener.onSdkInitialized(new AppLovinSdkConfiguration() {
            @Override
            public ConsentFlowUserGeography getConsentFlowUserGeography() {
                return ConsentFlowUserGeography.OTHER;
            }

            @Override
            public String getCountryCode() {
                return "US";
            }

            @Override
            public List<String> getEnabledAmazonAdUnitIds() {
                return java.util.Collections.emptyList();
            }

            @Override
            public boolean isTestModeEnabled() {
                return false;
            }

            @Override
            public ConsentDialogState getConsentDialogState() {
                return ConsentDialogState.UNKNOWN;
            }
        });
    }

    public void showMediationDebugger() {
        context.startActivity(new Intent(context, MaxDebuggerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
