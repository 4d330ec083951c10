// Stand-in for the old AdMob SDK's AdView (an ad service, served by no registry here): an empty
// view that takes the ad's place in the layout and loads nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    /**
     * adSize and adUnitId are ignored here; the real AdView uses them to size itself and request
     * ads.
     */
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }
}
