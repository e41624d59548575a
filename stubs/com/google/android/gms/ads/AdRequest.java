// Stand-in for the Google Mobile Ads SDK's ad request: it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	// The test device id that stands for any emulator.
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
