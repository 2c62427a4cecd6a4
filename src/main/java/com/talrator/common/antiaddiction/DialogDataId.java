/*
 * Selects which prompt AntiAddictionManager.getDialogData builds; both limit values share one
 * text.
 */
package com.talrator.common.antiaddiction;

/**
 * The anti-addiction prompts shown when a purchase is refused.
 */
public enum DialogDataId {
	GUEST_STORE_ENTER_PROMPT, STORE_ENTER_PROMPT, SINGLE_PURCHASE_LIMIT_EXCEEDED_PROMPT, MONTHLY_PURCHASE_LIMIT_EXCEEDED_PROMPT
}
