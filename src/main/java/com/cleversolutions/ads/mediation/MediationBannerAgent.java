package com.cleversolutions.ads.mediation;

import android.graphics.Point;
import android.util.Size;
import android.view.View;

/** The banner's agent: its view, the size that the host asks for and the size it loads. */
public abstract class MediationBannerAgent extends MediationAgent {
    public Size size = new Size(320, 50);
    public Size loadedSize;
    public int loadedSizeIndex = -1;

    public abstract View getView();

    /** Picks the largest of the sizes that fits inside size; -1 and a wrong size when none fits. */
    public int findClosestSize(Point[] sizes) {
        int best = -1;
        for (int i = 0; i < sizes.length; i++) {
            Point p = sizes[i];
            if (p.x <= size.getWidth() && p.y <= size.getHeight()
                    && (best < 0 || p.x * p.y > sizes[best].x * sizes[best].y)) best = i;
        }
        loadedSizeIndex = best;
        if (best < 0) onAdWrongSize();
        else loadedSize = new Size(sizes[best].x, sizes[best].y);
        return best;
    }

    /** The same over the standard sizes: 320x50, 728x90 and 300x250. */
    public boolean validateSize() {
        return findClosestSize(new Point[]{new Point(320, 50), new Point(728, 90), new Point(300, 250)}) >= 0;
    }

    public void onAdWrongSize() {
        onAdFailedToLoad("Size " + size + " is not supported");
    }

    @Override
    public void showAd() {
        onAdShown();
    }

    public void hideAd() {
    }

    public void onBannerViewAdded() {
    }

    /** The refresh is due: the loaded ad is done with; gives the seconds before the next request. */
    public float onRefreshed() {
        loaded = false;
        return 0f;
    }
}
