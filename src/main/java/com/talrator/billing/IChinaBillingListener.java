/*
 * Receives the BillingResult of a billing operation.
 */
package com.talrator.billing;

public interface IChinaBillingListener { 
   public void onChinaBillingResult(BillingResult billingResult);
}
