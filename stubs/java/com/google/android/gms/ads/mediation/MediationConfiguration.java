// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationConfiguration):
// one of the adapter's entries in the ad console, handed to Adapter.initialize. The project reads none
// of its members.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
