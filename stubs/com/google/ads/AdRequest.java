// Stand-in for the Google AdMob SDK: an ad request, carrying nothing.
package com.google.ads;

public class AdRequest {

	public AdRequest() {
	}
}
