/*
 * Activity identical to MortarGameActivity, with nothing added or overridden.
 */
package com.taltatia.mortar;

public class MortarGameActivityTV extends MortarGameActivity {

};
