/*
 * Receives purchase results from the billing library and forwards each one to
 * Provider_TalraTor.ResultPurchase, with its order id and a status number.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.talrator.billing.BillingResult;
import com.talrator.billing.IChinaBillingListener;

public class BillingListener implements IChinaBillingListener
{
    @Override
    public void onChinaBillingResult( BillingResult result )
	{
    	Log.i( "taltatia.mortar", "Billing result received for OrderID " + result.getOrderId() );
    	
		// Result code 1 (logged as success) maps to 0, code 3 (cancelled) to 1 and code 2 (failed)
		// to 2. Any other code is only logged with its order id.
		if( result.getResultCode() == 1 )
		{
			Log.i( "taltatia.mortar", "onChinaBillingResult success" );

			// we need to sync with the game when receiving IAP results
			synchronized (NativeGameLib.GetSyncObj())
			{
				// This branch and the two below hold NativeGameLib's shared sync object, so a
				// result is never delivered while other code holding that object runs.
				Provider_TalraTor.ResultPurchase(result.getOrderId(), 0);
			}
		}
		else if( result.getResultCode() == 3 )
		{    	    			
			Log.i( "taltatia.mortar", "onChinaBillingResult cancelled" );
			
			synchronized (NativeGameLib.GetSyncObj())
			{
				Provider_TalraTor.ResultPurchase(result.getOrderId(), 1);
			}
		}
		else if (result.getResultCode() == 2)
		{
			Log.i( "taltatia.mortar", "onChinaBillingResult failed" );
			
			synchronized (NativeGameLib.GetSyncObj())
			{
				Provider_TalraTor.ResultPurchase(result.getOrderId(), 2);
			}
		}
    }
}
