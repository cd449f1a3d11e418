package app.effects;

import c.c.b.b.a.c_2;
import c.c.b.b.a.f_2;

import com.zenvoro.vrface.funton.ads.BannerAndFullAD;

public class AdClosedListener extends c_2 {

    public final RenderCallback callback;

    public AdClosedListener(RenderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClosed() {
        // Calls interstitialAd.b with a fresh f_2 before handing control to the callback.
        BannerAndFullAD.interstitialAd.b(new f_2(new f_2.a_2()));
        callback.onClosed();
    }
}
