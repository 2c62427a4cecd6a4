/*
 * Combines two reasons for silence, the activity being paused and the screen being locked, and
 * sends a pause or resume to the sound backend only when their combination flips.
 * m_soundSystemPaused records what was last sent. GameManager.UsingOpenSL picks between
 * SoundManager and the native OpenSL calls.
 */
package com.taltatia.mortar;

public class SoundStateManager 
{
	private static boolean m_soundSystemPaused = false;
	private static boolean m_isPaused = false;
	private static boolean m_screenLocked = false;
	
	private static boolean ShouldBePaused()
	{
		return m_isPaused || m_screenLocked;
	}
	
	private static void UpdateState()
	{
		boolean shouldBePaused = ShouldBePaused();
		// For example, the screen turning off while already paused leaves the combined state true,
		// so nothing is sent.
		if(shouldBePaused != m_soundSystemPaused)
		{
			m_soundSystemPaused = shouldBePaused;
			
			if( m_soundSystemPaused == true )
			{
				if(!GameManager.UsingOpenSL)
				{
					SoundManager.AutoPause();				
				}
				else
				{
					NativeGameLib.pauseAudioSL();
				}
			}
			else
			{
				if(!GameManager.UsingOpenSL)
				{
					SoundManager.AutoResume();
				}
				else
				{
	    			NativeGameLib.resumeAudioSL();
				}
			}			
		}
	}
	
	//calling onTouch will cause the pause state to be resumed regardless of what the current state 
	//is believed to be.	
	public static void onTouch()
	{
		m_isPaused = false;
		m_screenLocked = false;
		
		UpdateState();
	}

	public static void onPause()	
	{
		m_isPaused = true;
		
		UpdateState();
	}
	
	public static void onResume()
	{
		m_isPaused = false;
		
		UpdateState();
	}
	
	public static void onRecieveScreenOff()
	{
		m_screenLocked = true;		
		UpdateState();
	}
	
	public static void onRecieveUserPresent()
	{
		m_screenLocked = false;		
		UpdateState();
	}
}
