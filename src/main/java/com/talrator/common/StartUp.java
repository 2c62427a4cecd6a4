/*
 * StartUp fetches settings from a server in the background. getSettings stores the activity, then
 * starts a SettingsGetter task on the UI thread, passing the activation JSON and URL from
 * Settings.Instance. The task posts the JSON, reads the UTF-8 response line by line and parses it
 * as a JSON object. It then hands that object, with the stored activity, to
 * Settings.Instance.loadJSONValues. Failures are logged and reported to ExceptionHandler; nothing
 * is returned to the caller.
 */
package com.talrator.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;

/**
 * Handles the communication with the Settings server (receiving settings)
 */
public class StartUp 
{
	/**
	 * Read by the background task when loading values, so it must be set before the task starts;
	 * getSettings assigns it first.
	 */
	private Activity parent;
	
	class SettingsGetter extends AsyncTask<String, Void, Void>
	{
		private Exception exception = null;
		private JsonObject json = null;
		
	    /**
	     * Expects the request JSON at index 0 and the server URL at index 1, matching the order
	     * getSettings passes them.
	     */
	    protected Void doInBackground(String... parameters) 
	    {
	    	try
	    	{
		    	String jsonSettings = parameters[0];
		    	String settingsServer = parameters[1];
		    	
		    	Log.i("MySDK_Common", "Ask for Settings json: " + jsonSettings);
		    	Log.i("MySDK_Common", "Ask for Settings uri: " + settingsServer);
		    	
		        HttpResponse resp = HttpCaller.makeRequest(settingsServer, jsonSettings);
		        BufferedReader reader = new BufferedReader(
		                new InputStreamReader(resp.getEntity().getContent(), "UTF-8"));
		        StringBuilder builder = new StringBuilder();
		        // readLine drops line endings, so each line gets a "\n" back; the parsed text ends
		        // with one extra newline.
		        for (String line = null; (line = reader.readLine()) != null;) {
		          builder.append(line).append("\n");
		        }
		        
		        Log.i("MySDK_Common", "Settings JSON received from server: " + builder.toString());
		
				JsonParser parser = new JsonParser();
				// A reply whose top level is not an object throws ClassCastException here, which
				// the final catch handles.
				json = (JsonObject) parser.parse(builder.toString());
				if(json != null)
				{
					Log.i("MySDK_Common", "Going to load JSON values.");
					Settings.Instance.loadJSONValues(parent, json);
				}       
	    	}
			catch (UnsupportedEncodingException ex) 
			{
		    	// All four handlers behave the same: keep the exception, log, and report it.
		    	exception = ex;
				Log.e("MySDK_Common", "FAILURE receiving Settings JSON!");
		    	ExceptionHandler.HandleException(SettingsGetter.class.getName(), "doInBackground", ex, true);
			}
    		catch (IllegalStateException ex) 
    		{ 
		    	exception = ex;
    			Log.e("MySDK_Common", "FAILURE receiving Settings JSON!");
		    	ExceptionHandler.HandleException(SettingsGetter.class.getName(), "doInBackground", ex, true);
    		}
    		catch (IOException ex) 
    		{ 
		    	exception = ex;
    			Log.e("MySDK_Common", "FAILURE receiving Settings JSON!");
		    	ExceptionHandler.HandleException(SettingsGetter.class.getName(), "doInBackground", ex, true);
    		}
    	    catch (Exception ex)
    	    {
		    	exception = ex;
    			Log.e("MySDK_Common", "FAILURE receiving Settings JSON!");
		    	ExceptionHandler.HandleException(SettingsGetter.class.getName(), "doInBackground", ex, true);
    	    }

	        return null;
	    }

	    protected void onPostExecute()
	    {
	    }
	}

	/**
	 * Requests the settings from the settings server in the background.
	 */
	public void  getSettings(Activity act)
	{	
		parent = act;
		// Classic AsyncTask instances are meant to be created and executed on the UI thread, hence
		// the hop.
		parent.runOnUiThread(new Runnable(){
			public void run()
			{
				new SettingsGetter().execute(Settings.Instance.toActivationJSON(), Settings.Instance.getActivationURL());
			}
		});		
	}
	
}
