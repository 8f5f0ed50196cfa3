// Stand-in for the MoPub ad service (no ad server here): a banner view that shows no ad.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String _adUnitId;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public void loadAd() {
        Log.d("MoPubView", "no ad for " + _adUnitId + ": " + MoPubErrorCode.NO_FILL);
    }
}
