package com.cleversolutions.ads.mediation;

import android.util.Log;
import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.basement.CASHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import kotlin.Unit;

/** Base of each network's adapter: the host initializes it, then asks it for agents. */
public abstract class MediationAdapter {
    /** Values that the app stored for the networks, read through getMetaData. */
    public static final Map<String, String> appMetaData = new HashMap<>();
    public final String net;
    public final AdsSettings settings = AdsSettings.INSTANCE;
    public final ContextService contextService = ContextService.INSTANCE;
    public String appID = "";
    public boolean isDemoAdMode;
    /** The result of initialization: null until it ends. */
    public Boolean initialized;
    public String initError;
    private BiConsumer<Boolean, String> onResult;

    protected MediationAdapter(String net) {
        this.net = net;
    }

    public String getRequiredVersion() {
        return "";
    }

    /** Gives the SDK's version; a throw means the SDK is absent. */
    public abstract String getVersionAndVerify();

    public void prepareSettings(MediationInfo info) {
    }

    public abstract void initMain();

    public MediationBannerAgent initBanner(MediationInfo info) {
        throw new UnsupportedOperationException(net + " has no banner");
    }

    public MediationAgent initInterstitial(MediationInfo info) {
        throw new UnsupportedOperationException(net + " has no interstitial");
    }

    public MediationAgent initRewarded(MediationInfo info) {
        throw new UnsupportedOperationException(net + " has no rewarded ad");
    }

    /** The host's call: onResult receives what onInitialized reports. */
    public void initialize(MediationInfo info, BiConsumer<Boolean, String> onResult) {
        this.onResult = onResult;
        isDemoAdMode = info.isDemo();
        prepareSettings(info);
        String version;
        try {
            version = getVersionAndVerify();
        } catch (Throwable e) {
            onInitialized(false, e.getMessage());
            return;
        }
        if (compareVersions(version, getRequiredVersion()) < 0)
            log("SDK " + version + " is older than the required " + getRequiredVersion());
        initMain();
    }

    public void onInitialized(boolean success, String error) {
        initialized = success;
        initError = error;
        log(success ? "Initialized" : "Initialization failed: " + error);
        if (onResult != null) onResult.accept(success, error);
    }

    /** For SDKs without an init callback: success a moment later, on the main thread. */
    public void onInitializeDelayed() {
        CASHandler.INSTANCE.main(100L, () -> {
            onInitialized(true, "");
            return Unit.INSTANCE;
        });
    }

    public String getMetaData(String key) {
        return appMetaData.get(key);
    }

    public void log(String message) {
        Log.d(net, message);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = versionPart(x, i) - versionPart(y, i);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
