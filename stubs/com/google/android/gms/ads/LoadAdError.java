// Stand-in for the ad service's load error: no ad fills here.
package com.google.android.gms.ads;

public class LoadAdError {
}
