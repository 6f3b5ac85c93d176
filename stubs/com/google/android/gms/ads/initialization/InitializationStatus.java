// Stand-in for Google Mobile Ads (ad service): the status handed over when start-up completes.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
