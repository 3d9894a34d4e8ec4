/*
 * Wraps FirebaseAnalytics for event logging. getInstance creates the single helper and stores the
 * FirebaseAnalytics object in a static field, and every static send method checks that field, so
 * nothing is logged before getInstance is called. JSON strings are flattened into string-valued
 * Bundles, and ad placement codes are mapped to fixed event names.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.analytics;

import json.JsonException;
import json.JsonObject;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

public class FirebaseAnalyticsHelper {

	private static FirebaseAnalyticsHelper sInstance;

	private static FirebaseAnalytics mFirebaseAnalytics;

	private Context mContext;

	private FirebaseAnalyticsHelper(Context context) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	public static FirebaseAnalyticsHelper getInstance(Context context){
		if(sInstance == null){
			sInstance = new FirebaseAnalyticsHelper(context);
			// Only the first caller's context is kept, and later contexts are ignored.
			sInstance.mContext = context.getApplicationContext();
		}
		return sInstance;
	}

	private static Bundle formatBundle(String json){
		if(!TextUtils.isEmpty(json)){
			try{
				JsonObject jo = new JsonObject(json);
				Iterator<String> it = jo.keys();
				Bundle bundle = new Bundle();
				while(it.hasNext()){
					String key = it.next();
					// Each value is stored as its toString, so numbers and nested objects arrive
					// as strings, e.g. {"lvl":3} becomes lvl="3".
					bundle.putString(key, jo.get(key).toString());
				}
				return bundle;
			} catch(JsonException e){
				e.printStackTrace();
			} catch(Exception e){
			}
		}
		// Empty input and parse failures both return null, and logEvent then receives no
		// parameters.
		return null;
	}

    public static void sendEvent(String event_name, String jsonValue){
        if(mFirebaseAnalytics != null && !TextUtils.isEmpty(event_name)){
            mFirebaseAnalytics.logEvent(event_name, formatBundle(jsonValue));
        }
    }

    public static void sendEvent(String event_name, Bundle bundle){
        if(mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent(event_name, bundle);
        }
    }

    public static void sendEvent(String event_name, Bundle bundle, String triggerKey, String triggerValue){
        if(mFirebaseAnalytics != null){
			// The user property is set before the event is logged, within the same call.
			mFirebaseAnalytics.setUserProperty(triggerKey, triggerValue);
            mFirebaseAnalytics.logEvent(event_name, bundle);
        }
    }

    public static void sendAdClickEvent(int placement){
    	if(mFirebaseAnalytics != null){
    		String adClickEventkey = "";
            
    		// Placements 1 and 3 share one event name, and 2, 4 and 6 each have their own. Any
    		// other code leaves the key empty, so nothing is logged.
    		if (placement == 3 || placement == 1) {
    			adClickEventkey = "Finish_double_ad_click";
    		} else if (placement == 4) {
    			adClickEventkey = "Play_freecoins_ad_click";
                
    		} else if (placement == 6) {
    			adClickEventkey = "Store_200_ad_click";
    		} else if (placement == 2){
    		    adClickEventkey = "Finish_interstitial_ad_click";
    		} 
    	
    	    if(!TextUtils.isEmpty(adClickEventkey)){
    	        mFirebaseAnalytics.logEvent(adClickEventkey, null);//广告点击
    	    }
    	}
    }
}
