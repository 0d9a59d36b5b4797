/*
 * Reads the settings from SETTING_URL with a GET and replaces the disabled-module list with a PUT
 * to the same URL. The update wraps the int array in Disabled_Modules so that Gson produces a
 * named field.
 */
package com.dordator.android.request;

import com.android.volley.Request;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.Gson;

public class SettingRequest extends HuaxiaBaseRequest{
	
	private static final String TAG_REQUEST_UPDATE_SETTING="Update_Setting";
	
    public void getSetting(String tag,
                         final NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,        		
        		GlobalPamas.SETTING_URL, null, listener.SuccessListener(), listener.ErrorListener());
        request.setTag(tag);
        queue.add(request);
    }
	
    public void updateSettings( int[] disabled, 
            final NewcgListener listener) {
    	// Example: disabled {2, 5} serializes to {"disabled_modules":[2,5]}. An empty array gives
    	// an empty list, and a null array is dropped by Gson's default null handling, leaving {}.
    	Disabled_Modules modules= new Disabled_Modules(disabled);

    	Gson gson=new Gson();
    	String settings = gson.toJson(modules);
        NewcgStringRequest request = new NewcgStringRequest(Request.Method.PUT,
        		GlobalPamas.SETTING_URL, settings, listener.SuccessListener(), listener.ErrorListener());
        request.setTag(TAG_REQUEST_UPDATE_SETTING);
        queue.add(request);
    }
    
    /**
     * The public field's name becomes the JSON key, so renaming it changes the key sent.
     */
    public class Disabled_Modules{
    	public int[]disabled_modules;

		public Disabled_Modules(int[] disabled_modules) {
			this.disabled_modules = disabled_modules;
		}
    }
}
