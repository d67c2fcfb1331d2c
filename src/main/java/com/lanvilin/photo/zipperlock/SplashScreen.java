/*
 * Shows a splash layout while an interstitial ad loads, then opens MainScreen at most once.
 * Ad_Show works as a latch: it is set after the load starts, and whichever path runs first while
 * it is still true clears it, starts MainScreen and finishes the splash. Those paths are the
 * 15-second timer, the ad being closed, and a 3-second delay after a load failure. A loaded ad is
 * shown only while the latch is still set.
 */
package com.lanvilin.photo.zipperlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreen extends Activity {
	/**
	 * Latch checked and cleared by every exit path so MainScreen is started only once.
	 */
	boolean Ad_Show = false;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    setContentView(R.layout.splashscreen);
			
			   // Fallback: after 15,000 ms MainScreen opens even if no ad event has arrived, as
			   // long as the latch is still set.
			   new Handler().postDelayed(new Runnable() 
		    	{
						@Override
						public void run()
						{
							if(Ad_Show){
								Intent i = new Intent(SplashScreen.this, MainScreen.class);
								Ad_Show = false;
								startActivity(i);
								finish();	
								
							}
						}
				},15000);
			   
			        // Create the interstitial.
			        interstitialAd = new InterstitialAd(this);
			        interstitialAd.setAdUnitId(getString(R.string.admob_interstial_ad_unit));
			        
				    // Create ad request.
				         AdRequest adRequest = new  AdRequest.Builder().build();
				    // Begin loading your interstitial.
	
			        interstitialAd.loadAd(adRequest);
			        Ad_Show = true;
			       
				   
			        interstitialAd.setAdListener(new AdListener() {

			        	@Override
			             public void onAdLoaded() {
			        		// A load that completes after another path has cleared the latch is
			        		// not shown.
			        		if (interstitialAd.isLoaded()) 
			        		{
			        			if(Ad_Show)
			        			{
			        				interstitialAd.show();
			        			}
			             }
			        	}
			        
			        	@Override
			             public void onAdFailedToLoad(final int errorCode) 
			        	{
			        		 // On failure the splash stays 3,000 ms longer before leaving, still
			        		 // guarded by the latch.
			        		 new Handler().postDelayed(new Runnable()
			        				{
										@Override
										public void run()
										{
											if(Ad_Show){
												Intent i = new Intent(SplashScreen.this, MainScreen.class);
												Ad_Show = false;
												startActivity(i);
												finish();	
												
											}
										}
								  },3000);
			        		 
			            }
			        	
			        	@Override
			             public void onAdClosed() 
			        	{
			        		// Closing a shown ad is the normal exit path once the interstitial
			        		// appeared.
			        		if(Ad_Show){
			        			Intent i = new Intent(SplashScreen.this, MainScreen.class);
			        			Ad_Show = false;
			        			startActivity(i);
			        			finish();	
			        			
			        		
			        		}
			             }
			        	
			        	@Override
			             public void onAdOpened() 
			        	{
			                 super.onAdOpened();
			                 		           
			             	}
			            
			        	@Override
			             public void onAdLeftApplication()
			        	{
			                 super.onAdLeftApplication();
			                 
			             }
			      });
			            
	}

	@Override
	protected void onDestroy() {
		// Clears the latch, so no pending timer or late ad opens MainScreen once the splash is gone.
		Ad_Show = false;
		super.onDestroy();
	}
}
