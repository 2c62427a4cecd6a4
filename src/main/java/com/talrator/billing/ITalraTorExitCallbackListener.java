/*
 * Receives one of two outcomes of an exit request: confirmed or cancelled.
 */
package com.talrator.billing;

public interface ITalraTorExitCallbackListener { 
   public void onConfirmExit();
   
   public void onCancelExit();
}
