/*
 * Callback receiving the full edited text with its selection and composing ranges.
 */
package com.taltatia.mortar;

public interface TextInputListener  
{
	public void onCommitText(String text, int selectStart, int selectEnd, int composeStart, int composeEnd);
}
