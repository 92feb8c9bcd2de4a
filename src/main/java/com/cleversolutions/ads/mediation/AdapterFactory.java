package com.cleversolutions.ads.mediation;

/** Gives the adapter of a network by its name, or null when it has none. */
public interface AdapterFactory {
    MediationAdapter createFor(String net);
}
