package app.effects;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import com.zenvoro.vrface.funton.ads.BannerAndFullAD;

public class AdClosedListener extends AdListener {

    public final RenderCallback callback;

    public AdClosedListener(RenderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClosed() {
        // Loads a fresh ad request before handing control to the callback.
        BannerAndFullAD.interstitialAd.loadAd(new AdRequest.Builder().build());
        callback.onClosed();
    }
}
