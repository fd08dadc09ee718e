// Stand-in for the StartApp ads SDK, an ad service not rebuilt here: it shows no ad.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StartAppAd {

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    public static void onBackPressed(Context context) {
    }
}
