/*
 * Lets the game show, hide and fill an on-screen keyboard by placing an invisible, focusable view
 * over a given rectangle of the activity's view container. ShowKeyboard, HideKeyboard and SetText
 * post their work to the UI thread, and the shared TextEditorDummyView is created on first show
 * and reused after that. When the input method connects, the view builds a TextInputConnection
 * whose buffer starts from the last text set, and every change to that buffer is reported to the
 * static TextInputListener. Hardware keys reach the same buffer through a TextKeyListener, while
 * the Done action and the Back key notify NativeGameLib. The asserts expect Prepare before showing
 * or hiding.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class SoftKeyboard
{
	static final String TAG = "SoftKeyboard";
	
	/**
	 * Stored by Prepare and read only by the asserts in ShowKeyboard and HideKeyboard.
	 */
	static private IMortarGameView m_view = null;
	/**
	 * Null until the first ShowKeyboard runs, so SetText and SetSelectedRegion do nothing before
	 * that.
	 */
	static private TextEditorDummyView m_textEditor = null;

	public static void setTextInputListener(TextInputListener listener)
	{
		// The listener is read each time the buffer changes, so a replacement applies from the
		// next edit; while null, changes are not reported.
		m_textInputListener = listener;
	}
	
	public static void Prepare(IMortarGameView view)
	{
		assert(view != null);		
		m_view = view;
	}
	
	public static void SetText( final String text )
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {		
				try
				{
					if( m_textEditor != null )
					{
						m_textEditor.SetText(text);
					}
				}
				catch(Exception ex)
				{
					Log.w(TAG, "ShowKeyboard: Threw exception");
					Log.w(TAG, ex.getMessage());
				}			
			}
		});
	}
	
	public static void ShowKeyboard(String currentText, int left, int top, int right, int bottom)
	{
		assert(m_view != null);		
		
		// For example, left 10, right 110, top 20, bottom 70 gives a 100 by 50 view placed at
		// margin (10, 20).
		final int width = right - left;
		final int height = bottom - top;

		// HACK - always use current text as default text
		final String text = currentText;

		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP|Gravity.LEFT);

		params.leftMargin = left;
		params.topMargin = top;
		
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {		
				try
				{
					if(m_textEditor == null)
					{
						m_textEditor = new TextEditorDummyView(MortarGameActivity.sActivity);
					}
					else
					{	
						// The reused view still has a parent from the last show, and addView
						// throws for a child that already has one.
						MortarGameActivity.sActivity.mViewContainer.removeView(m_textEditor);							
					}

					// Text is stored before attaching, so the connection the input method opens
					// afterwards starts with it and puts the caret at its end.
					m_textEditor.SetText(text);
					MortarGameActivity.sActivity.mViewContainer.addView(m_textEditor, params);

					// Runs after addView because focus and showing the keyboard need the view
					// attached to a window.
					m_textEditor.ShowSoftInput();				
				}
				catch(Exception ex)
				{
					Log.w(TAG, "ShowKeyboard: Threw exception");
					Log.w(TAG, ex.getMessage());
				}			
			}
		});
	}
	
	public static void HideKeyboard()
	{
		assert(m_view != null);		
		
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {		
				try
				{
					if(m_textEditor != null)
					{					
						// Hidden before removal because hiding uses the window token, which a
						// detached view no longer has.
						m_textEditor.HideSoftInput();						
						MortarGameActivity.sActivity.mViewContainer.removeView(m_textEditor);											
					}					
				}
				catch(Exception ex)
				{
					Log.w(TAG, "HideKeyboard: Threw exception");
					Log.w(TAG, ex.getMessage());			
				}
			}
		});
	}

	/**
	 * Unlike the other entry points, this runs on the caller's thread.
	 */
	public static void SetSelectedRegion(int start, int end)
	{
		if( m_textEditor != null )
		{
			m_textEditor.SetSelectedRegion(start, end);
		}
	}
	
	static private TextInputListener m_textInputListener = null;		
	
	static class TextEditorDummyView extends View
	{				
		/**
		 * Gates the Done handling in performEditorAction; no shown code sets it to false.
		 */
		private boolean m_hideSoftInputWhenDone = true;		      	    
		/**
		 * Seed text for each new connection and the source of its initial caret position.
		 */
		private String m_defaultText = "";
	    /**
	     * Applies hardware key presses to the buffer, with sentence capitalization and auto text
	     * on.
	     */
	    private KeyListener m_keyListener = new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, true);		
		/**
		 * Replaced each time the input method asks for a connection; null before the first.
		 */
		private TextInputConnection m_inputConnection;
		
		public TextEditorDummyView(Context ctxt ){

			super(ctxt);

			// Focusability is needed for requestFocus in ShowSoftInput to succeed.
			EnableSoftInput(true);
		}
		
		public void EnableSoftInput(boolean enable)
		{
			Log.i(TAG, "Enabling soft input");
			setFocusable(enable);
			setFocusableInTouchMode(enable);			
		}

		/**
		 * The live buffer is updated without notifying the listener, then restartInput makes the
		 * input method reconnect and build a fresh connection from m_defaultText.
		 */
		public void SetText(String text) 
		{
			m_defaultText = text;			
			if(m_inputConnection != null)
			{
				m_inputConnection.SetText(text, false);
			}
			
			GetIMM().restartInput(this);
		}
						
	    /**
	     * Null until the input method has first connected.
	     */
	    Editable getEditableText() 
	    {
	    	if(m_inputConnection != null)
	    	{
	    		return m_inputConnection.getEditable();
	    	}
	    	return null;	    	
	    }

	    //Don't consume this.
	    @Override
	    public boolean onTouchEvent(MotionEvent event) 
	    {
	    	// Returning false leaves touches unconsumed so they pass on instead of stopping at
	    	// this overlay.
	    	return false;
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	    	
	    	// Hardware edits go into the connection buffer, so they reach the listener through
	    	// MyEditable.replace like input method edits.
	    	Editable ed = getEditableText();
	    	return ed != null ? m_keyListener.onKeyDown(this, ed, keyCode, event) : false;
	    }
	    
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event)
	    {
	    	Editable ed = getEditableText();
	    	return ed != null ? m_keyListener.onKeyUp(this, ed, keyCode, event) : false;
	    }
	    
	    /**
	     * Tells the input method the current selection and composing range, but only while it is
	     * serving this view; composing positions are -1 when nothing is being composed.
	     */
	    public void UpdateInputMethodManager()
	    {
	    	InputMethodManager imm = GetIMM();
	    	
	    	Editable ed = getEditableText();
	    	if (ed != null && imm.isActive(this)) 
	    	{
	    		int selectionStart = Selection.getSelectionStart(ed);
	    		int selectionEnd = Selection.getSelectionEnd(ed);
	    		int candStart = BaseInputConnection.getComposingSpanStart(ed);
	    		int candEnd = BaseInputConnection.getComposingSpanEnd(ed);

	    		Log.i(TAG,
	    				"updateSelection(" + selectionStart + ", "
	    						+ selectionEnd + ", " + candStart + ", "
	    						+ candEnd + ")");
	    		imm.updateSelection(this, selectionStart, selectionEnd,
	    				candStart, candEnd);
	    	}
	    }
	    
		InputMethodManager GetIMM()
		{
			return (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);			
		}
			
	    public void ShowSoftInput()
	    {
	    	// A forced show keeps the keyboard up until it is hidden explicitly.
	    	ShowSoftInput(InputMethodManager.SHOW_FORCED);
	    }

	    public void ShowSoftInput(int flags)
	    {
			InputMethodManager manager = GetIMM();
						
			// calling viewClicked flags this view as the active view when the keyboard is shown.
			GeneralUtilities.CallClassMethodSimple(manager, "viewClicked", View.class, this);
			  
			setSelected(true);	  
			// Focus comes before showSoftInput, which acts only for the view the input method is
			// serving.
			requestFocus();					
			manager.showSoftInput(this, flags);			  				
	    }
	    
	    public void HideSoftInput()
	    {
	    	HideSoftInput(0);
	    }

	    public void HideSoftInput(int flags)
	    {	    	
			InputMethodManager manager = GetIMM();
			// Needs the view still attached, since a detached view has no window token.
			manager.hideSoftInputFromWindow(getWindowToken(), flags);			
	    }
	    
	    public boolean IsSoftInputActive()
	    {
			InputMethodManager im = GetIMM();
			return im.isActive(this);
	    }
	    
	    @Override
	    public boolean dispatchKeyEventPreIme(KeyEvent event)
	    {
	        // Back is reported to native code, but the event is still passed on so normal Back
	        // handling continues.
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	        {	           	        
	            NativeGameLib.keyboardProcessCancelled();
	        }
	        return super.dispatchKeyEventPreIme(event);
	    }  	
	    
	    @Override
	    public boolean onCheckIsTextEditor ()	    
	    {
	    	// Declaring this a text editor is what makes the framework call
	    	// onCreateInputConnection.
	    	return true;
	    }
	    
	    InputConnection GetLastInputConnection()
	    {		
	    	return m_inputConnection;
	    }
	    
	    @Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs)
		{
	    	// The caret starts at the end of the default text, so "abc" gives an initial selection
	    	// of 3 to 3.
	    	int startPos = 0;
	    	
	    	//no initial caps mode
	    	outAttrs.initialCapsMode = 0;
	    	
	    	if(m_defaultText != null)
	    	{
	    		startPos = m_defaultText.length();
	    	}
	    	
	    	outAttrs.initialSelStart = startPos;
	    	outAttrs.initialSelEnd = startPos;
	    	
	        outAttrs.inputType = InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
	        // Without extract UI the input method will not cover the game with its full-screen
	        // editor, and the Done action arrives in performEditorAction.
	        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION |
	                EditorInfo.IME_FLAG_NO_EXTRACT_UI |
	                EditorInfo.IME_ACTION_DONE;			
	        // Each call replaces the connection with one whose buffer is built from m_defaultText
	        // as it is now.
	        m_inputConnection = new TextInputConnection();
			// Moves the caret in the new buffer and pushes it to the input method.
			SetSelectedRegion(startPos, startPos);
			return m_inputConnection;	
		}
	    
	    public void SetSelectedRegion(int start, int end)
	    { 
	    	try
	    	{
		    	Log.i("gamestudio.Engine", "Keyboard: SetSelectedRegion("+ start + ", " + end + ")");
		    	
		    	InputConnection connection = GetLastInputConnection();
				if(connection != null)
				{
					Editable ed = getEditableText();
					
					if(ed != null)
					{
						// Composing text is cleared first so the input method is not left
						// mid-composition at the old range.
						BaseInputConnection.removeComposingSpans(ed);		
						Selection.setSelection(ed, start, end);			
					}						
				}
				
				// Runs even without a connection; it then does nothing because there is no
				// editable.
				UpdateInputMethodManager();
	    	}
	    	catch(Exception ex)
	    	{
	    		Log.i("gamestudio.Engine", "SetSelectedRegion: Threw exception");
				Log.i("gamestudio.Engine", ex.getMessage());    		
	    	}
			
	    }

	    private class TextInputConnection extends BaseInputConnection
	    {    	
	    	private MyEditable m_stringBuilder;

	        public TextInputConnection() 
	        {
	            // Passing true makes the base class edit the buffer returned by getEditable.
	            super(TextEditorDummyView.this, true);            
	            m_stringBuilder = new MyEditable(m_defaultText);	            
	        }	        
	        
	        @Override
	        public Editable getEditable()
	        {
	            return m_stringBuilder;
	        }

	        @Override
	        public boolean performEditorAction(int actionCode) 
	        {
				if ( m_hideSoftInputWhenDone == true && actionCode == EditorInfo.IME_ACTION_DONE )
	            {
					// The keyboard is hidden only when native code accepts the input; otherwise it
					// stays open.
					if ( NativeGameLib.keyboardProcessDone() )
					{
						HideSoftInput();
					}
	            }
	            
	            // The base handling still runs for every action code.
	            return super.performEditorAction(actionCode);
	        }

	        int GetComposeStart()
	        {
	        	return getComposingSpanStart(m_stringBuilder);
	        }
	        
	        int GetComposeEnd()
	        {
	        	return getComposingSpanEnd(m_stringBuilder);
	        }
	        
	        int GetSelectStart()
	        {
	        	return Selection.getSelectionStart(m_stringBuilder);
	        }
	        
	        int GetSelectEnd()
	        {
	        	return Selection.getSelectionEnd(m_stringBuilder);
	        }
	        
	        void SetText(String text)
	        {
	        	SetText(text, true);
	        }
	        
	        /**
	         * Both clear and append go through replace, so with the listener left in place it
	         * would see two calls, first an empty string and then the new text; nulling the static
	         * field silences both, and it is restored afterwards.
	         */
	        void SetText(String text, boolean triggerListener)
	        {
	        	TextInputListener tmpListener = m_textInputListener;
	        	if( triggerListener == false )
	        	{
	        		m_textInputListener = null;
	        	}
	        			
	        	m_stringBuilder.clear();
	        	m_stringBuilder.append(text);	        	
	        	
	        	if( triggerListener == false )
	        	{
	        		m_textInputListener = tmpListener;
	        	}
	        }
	                
	        void TextChanged()
	        {	      
	        	if(m_textInputListener != null)
	        	{				
	        		String text = m_stringBuilder.toString();

	        		// Sends the whole buffer with both ranges; composing start and end are -1 when
	        		// there is no composing text.
	        		m_textInputListener.onCommitText(text, GetSelectStart(), GetSelectEnd(), GetComposeStart(), GetComposeEnd());	        		
	        	}
	        }
	        
	        @Override
	        public boolean commitText(CharSequence text, int newCursorPosition) 
	        {
	                       
	            boolean result = super.commitText(text, newCursorPosition);
	            
	            return result;
	        }
	        
	        class MyEditable extends SpannableStringBuilder 
	        {
	        	MyEditable() 
	        	{
	        		super();
	        	}
	        	
	        	MyEditable(CharSequence text)
	        	{
	        		super(text);
	        	}
	        	
	        	/**
	        	 * Every edit passes through here, whether it comes from the input method, a
	        	 * hardware key or SetText, and the listener is told only after the change has been
	        	 * applied.
	        	 */
	        	@Override
	        	public SpannableStringBuilder replace(int st, int en, CharSequence source, int start, int end) 
	        	{	   	        		
	        		super.replace(st, en, source, start, end);	        		
	        		TextInputConnection.this.TextChanged();
	        		
	        		return this;
	        	}
	        };

	    };
	    
	};
}
