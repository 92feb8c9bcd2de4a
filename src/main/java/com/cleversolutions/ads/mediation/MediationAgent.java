/*
 * Tracks one ad's state in two flags and turns the network's callbacks into named events for the
 * host's listener; callbacks made while no listener is set are dropped. requestAd marks loading,
 * and onAdLoaded or onAdFailedToLoad ends it. loaded stays true until a close, a failed show, a
 * dispose or a failed load clears it. In this class, isAdReady and isAdReadyMainThread read the
 * loaded flag.
 */
package com.cleversolutions.ads.mediation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Loads and shows one ad of one network, and tells the host's listener what happens. */
public abstract class MediationAgent {
    /** The host's: receives each callback by name, with its message and number ("" and 0 where none). */
    public interface Listener {
        void onAdEvent(String event, String message, float value);
    }

    public final ContextService contextService = ContextService.INSTANCE;
    /** Handed in by the host: the info that the agent was made for, and its listener. */
    public MediationInfo info;
    public Listener listener;
    public boolean loading;
    /**
     * Package-private, so the banner agent in this package can clear it on refresh.
     */
    boolean loaded;

    private void tell(String event, String message, float value) {
        if (listener != null) listener.onAdEvent(event, message, value);
    }

    public void onAdLoaded() {
        loading = false;
        loaded = true;
        tell("onAdLoaded", "", 0);
    }

    public void onAdFailedToLoad(String message) {
        // Passes -1 as the delay, so the host sees, for example, "No Fill" with value -1.0.
        onAdFailedToLoad(message, -1f);
    }

    public void onAdFailedToLoad(String message, float delay) {
        loading = false;
        loaded = false;
        tell("onAdFailedToLoad", String.valueOf(message), delay);
    }

    public void onAdShown() {
        tell("onAdShown", "", 0);
    }

    public void onAdClicked() {
        tell("onAdClicked", "", 0);
    }

    public void onAdCompleted() {
        tell("onAdCompleted", "", 0);
    }

    public void onAdClosed() {
        loaded = false;
        tell("onAdClosed", "", 0);
    }

    public void showFailed(String message, int code) {
        loaded = false;
        // The int code travels in the float slot, so code 0 reaches the listener as 0.0.
        tell("showFailed", String.valueOf(message), code);
    }

    public boolean isAdReady() {
        return loaded;
    }

    public void requestAd() {
        loading = true;
    }

    public abstract void showAd();

    public abstract String getVersionInfo();

    public boolean isAdReadyMainThread() {
        return loaded;
    }

    public boolean checkAdReadyMainThread() {
        // Off the main thread, this runs the check there and blocks for up to 5 seconds; a
        // timeout, an interruption or a throw gives false.
        if (Looper.myLooper() == Looper.getMainLooper()) return isAdReadyMainThread();
        FutureTask<Boolean> task = new FutureTask<>(this::isAdReadyMainThread);
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    public void destroyMainThread(Object target) {
        // A null target is ignored; removal runs later on the main thread, so it has not happened
        // when this returns.
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> onDestroyMainThread(target));
    }

    protected void onDestroyMainThread(Object target) {
        if (target instanceof View && ((View) target).getParent() instanceof ViewGroup)
            ((ViewGroup) ((View) target).getParent()).removeView((View) target);
    }

    public void disposeAd() {
        loaded = false;
    }

    public boolean isDemo() {
        return info != null && info.isDemo();
    }

    public void log(String message) {
        Log.d(getClass().getSimpleName(), message);
    }
}
