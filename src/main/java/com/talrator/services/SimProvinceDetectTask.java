/*
 * Looks up the device's province on a background thread by requesting an IP-lookup URL and parsing
 * the reply, then stores the name and a matching index in the shared Settings fields.
 */
package com.talrator.services;

import android.os.AsyncTask;
import android.util.Log;

import com.talrator.common.Settings;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

import java.net.ProxySelector;

public class SimProvinceDetectTask extends AsyncTask<String, Void, String> {

    /**
     * Holds the trimmed response body; stays null if the request fails or the status is not 200.
     */
    public String mResult = null;

    @Override
    protected String doInBackground(String... params) {

            HttpGet request = new HttpGet("http://int.dpool.sina.com.cn/iplookup/iplookup.php?") ;
            try {
                DefaultHttpClient client = new DefaultHttpClient() ;
                // The JVM's proxy settings apply, as they do for the SDK's other requests.
                client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
                HttpResponse response = client.execute(request) ;

               StatusLine status = response.getStatusLine() ;

                // On any status other than 200, mProvinceName keeps whatever value Settings
                // already held.
                if (status != null && status.getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity() ;
                    mResult = EntityUtils.toString(entity).trim();
                    // The body is tab-separated and the province is the fifth field; a reply with
                    // fewer than five fields gets the fallback name.
                    String [] resultArray = mResult.split("\t");
                    if (resultArray.length >= 5) {
                        Settings.mProvinceName = resultArray[4];
                    }else{
                        Settings.mProvinceName = "不详";
                    }
                }
            }catch (Exception e) {
                Log.e("MYSDK", "getCurrentProvinceAndCity, Exception") ;
                e.printStackTrace() ;
                // Any failure, including a network error, sets the same fallback name as a short
                // reply.
                Settings.mProvinceName = "不详";
            }


            // Counts down without breaking, so the lowest matching index wins, e.g. matches at 12
            // and 5 leave 5; index 0 is never tried, and with no match mProvinceIdx is unchanged.
            for (int idx = 31; idx > 0 ; idx--) {
                String provinceName = utils.getProvinceNameByIdx(idx);
                if (provinceName.compareTo(Settings.mProvinceName) == 0) {
                    Settings.mProvinceIdx = idx;
                }
            }

        return Settings.mProvinceName;
    }
}
