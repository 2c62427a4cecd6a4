/*
 * Hosts the game's OpenGL ES surface. The view picks an EGL config and attaches a renderer that
 * shows a splash screen while the game system initialises, then hands every frame to GameManager.
 * Key input goes through the renderer to GameManager, and touch input goes to the touch handler.
 * SetGfxFix and SetInputEnabled flip static flags that the render loop and the touch path read.
 * Launch data from the activity's intent, either a notification bundle or a URL, reaches the
 * native library at most once, around GameInit.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public final class MortarGameViewPatched extends GLSurfaceViewPatched implements IMortarGameView {
	
	/**
	 * Create the IMortarGameView derived class compatible with the Android platform version
	 */
	public static IMortarGameView Construct(final Context context, final MortarGameActivity act) {
		// Either branch returns a new MortarGameViewPatched built with an opaque surface, depth 0
		// and stencil 0, which the config chooser raises to a 16-bit depth minimum.
		if (Build.VERSION.SDK_INT >= 16) {
			return InternalConstruct(context, act);
		} else {
			return MortarGameViewPatched.InternalConstruct(context, act);
		}
	}
	
	/**
	 * Create the IMortarGameView derived class compatible with the Android platform version
	 */
	public static IMortarGameView Construct(final Context context, final MortarGameActivity act,
			                            final boolean translucent, final int depth, final int stencil) {
		// translucent, depth and stencil go to IntelligentConfigChooser; depth below 16 is raised
		// to 16 there.
		if (Build.VERSION.SDK_INT >= 16) {
			return InternalConstruct(context, act, translucent, depth, stencil);
		} else {
			return MortarGameViewPatched.InternalConstruct(context, act, translucent, depth, stencil);
		}
	}
	
	/**
	 * Create the MortarGameViewPatched view
	 */
	public static MortarGameViewPatched    InternalConstruct(final Context context, final MortarGameActivity act) {
		return new MortarGameViewPatched(context, act);
	}
	
	/**
	 * Create the MortarGameViewPatched view
	 */
	public static MortarGameViewPatched    InternalConstruct(final Context context, final MortarGameActivity act,
                                                            final boolean translucent, final int depth, final int stencil) {
		return new MortarGameViewPatched(context, act, translucent, depth, stencil);
	}
	
	/**
	 * Gets the underlying SurfaceView which represents the view
	 * @return SurfaceView
	 */
	public SurfaceView getSurfaceView() {
		// The view itself is the SurfaceView, so callers such as the touch handler read its width
		// and height directly.
		return this;
	}
	
	/**
	 * Forwards a screen size change to the renderer
	 */
	public void UpdateScreenSize(int width, int height) {
		m_renderer.UpdateScreenSize(width, height);
	}
    
	/**
	 * The flag is static, so it applies to every view and takes effect on the next onDrawFrame,
	 * where true adds glFlush and glFinish after each frame.
	 */
	public void SetGfxFix(boolean fix) {
		USE_GFX_FIX = fix;
		Log.w(TAG, "Setting GFX Fix to " + fix);
	}
	
	public boolean GetGfxFix() {
		return USE_GFX_FIX;
	}
	
	/**
	 * m_isInputEnabled is static, so disabling input on one view stops touch forwarding for all of
	 * them; key events are not gated by it.
	 */
	public void SetInputEnabled(boolean isEnabled) {
		m_isInputEnabled = isEnabled;
	}
	
	// MortarGlView API --

	public void RegisterKeyEvent(KeyEvent event) {
		m_renderer.RegisterKeyEvent(event);
	}
    
    /**
     * Returns false for call, home, end-call, volume and menu keys, so onKeyDown and onKeyUp
     * report them unhandled and they propagate past this view; every other key is consumed and
     * forwarded to the game.
     */
    private boolean HandleKey(int keyCode, KeyEvent event) {
    	switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_ENDCALL:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_MENU:
			return false;
    	}
    	return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (HandleKey(keyCode, event)) {
    		RegisterKeyEvent(event);
    		return true;    		
    	}
    	return false;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (HandleKey(keyCode, event)) {
    		RegisterKeyEvent(event);
    		return true;    		
    	}
    	return false;
    }
    
	@Override
	public TouchInputHandler getTouchInputHandler() {
		return mTouchInputHandler;
	}
	
	/**
	 * Always returns true, so the view claims every touch stream even while input is disabled, and
	 * the sound hook below runs whatever m_isInputEnabled holds.
	 */
	@Override
    public boolean onTouchEvent(final MotionEvent event) {
		if (m_isInputEnabled) {
			mTouchInputHandler.onTouchEvent(event);
		}
		final int action = event.getActionMasked() & MotionEvent.ACTION_MASK;
		// ACTION_POINTER_DOWN covers extra fingers, so each new finger, not only the first,
		// notifies SoundStateManager.
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN) {
			SoundStateManager.onTouch();
		}

		return true;
    }
	
	/**
	 * Construct a multi-touch handler object - returns either a MultiTouchInputHandler if supported on the platform
	 * or a TouchInputHandler if not
	 */
	protected static TouchInputHandler CreateTouchHandler()
	{
		TouchInputHandler tih = null;
		
		// Throwable is caught rather than Exception, so an Error raised while creating the
		// multi-touch handler also falls back to the single-touch TouchInputHandler.
		try {
			tih = new MultiTouchInputHandler();
		}
		catch (Throwable ex)
		{
			Log.e(TAG, "Failed to create Multi-Touch handler, reason: " + ex.getMessage());
			tih = new TouchInputHandler();
		}
		
		return tih;
	}
			
	@Override
	public void onResume() {
		// The flag is set before super.onResume, so it is already in place when the next
		// onDrawFrame runs; that frame skips GameManager.Render once.
		if( m_renderer != null )
			m_renderer.skipNextDraw();
		super.onResume();
    }	
	
	// MortarGlView Internal --
	
	private MortarGameViewPatched(final Context context, final MortarGameActivity act) {
        super(context);
        init(false, 0, 0, context, act);
    }
	
	private MortarGameViewPatched(final Context context, final MortarGameActivity act, 
    		                      final boolean translucent, final int depth, final int stencil) {
        super(context);
        init(translucent, depth, stencil, context, act);
    }
	
	private void init(final boolean translucent, final int depth, final int stencil, final Context context, final MortarGameActivity act) {
		// The same GLES version feeds both the context client version and the config chooser,
		// which adds the ES2 renderable bit only when the version is exactly 2.
		setEGLContextClientVersion(NativeGameLib.GLESVersion());
		mTouchInputHandler = CreateTouchHandler();

		if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }	
		
        // The client version, the translucent format and the config chooser are all set before
        // setRenderer attaches m_renderer.
        setEGLConfigChooser(new IntelligentConfigChooser(NativeGameLib.GLESVersion(), translucent, depth, stencil));
        m_renderer = new Renderer(context, act);
        setRenderer(m_renderer);
    }
	
	/**
	 * Drives a per-frame state machine: retry system init, show the splash, run one-time game init
	 * with launch data, then render the game each frame.
	 */
	private static class Renderer implements GLSurfaceView.Renderer {
		
		public Renderer(Context context, MortarGameActivity activity) {
			Log.i(TAG, "Rendererer constructor");
			mContext = context;
			mActivity = activity;			
			// The splash is created up front and lives until the first frame in which it has
			// finished and SystemInit has succeeded.
			mSplash = new SplashScreen(context, R.raw.splash);
			mGame = new GameManager(context, activity);
		}	
		
		public void RegisterKeyEvent(KeyEvent event) {
			mGame.RegisterKeyEvent(event);
		}
		
		/**
		 * Set from onResume; onDrawFrame clears it every frame, so at most one game render is
		 * dropped, and a skip requested during the splash is used up without effect.
		 */
		public void skipNextDraw() {
			mSkipNextDraw = true;
		}
		
		/**
		 * Runs just before GameInit. If the launch intent carries a string extra under the
		 * fromNotification key, the whole extras bundle is pushed to the native library as a
		 * received push.
		 */
		private void preGameInit() {
			Log.i(TAG, "Checking intent for launch from Notification, preGameInit");
			Bundle bundle = mActivity.getIntent().getExtras();
			if( bundle != null) {
				String fromNotification = bundle.getString("com.taltatia.mortar.fromNotification");
				if( fromNotification != null) {
					Log.i(TAG, "has fromNotification: " + fromNotification);
					NativeGameLib.PushReceived( bundle, false );
				} else {
					Log.i(TAG, "fromNotification is null");
				}
			}
		}
		
		/**
		 * Runs just after GameInit and repeats the notification check, so the intent's data URI
		 * goes to LaunchedFromUrl only when the launch did not come from a notification.
		 */
		private void postGameInit() {
			Log.i(TAG, "Checking intent for launch from Url, postGameInit");
			
			boolean launchedFromNotification = false;
			Bundle bundle = mActivity.getIntent().getExtras();
			if( bundle != null) {
				String fromNotification = bundle.getString("com.taltatia.mortar.fromNotification");
				if( fromNotification != null) {
					launchedFromNotification = true;
				}
			}
			
			if( launchedFromNotification == false ) {
	         	Uri launchUri = mActivity.getIntent().getData();
	        	if (launchUri == null) { 
	        		Log.i(TAG, "launchuri is null"); 
	        	} else {
	        		Log.i(TAG, "launchURI is: " + launchUri.toString());        	
	        		NativeGameLib.LaunchedFromUrl(launchUri.toString());
	        	}
			}
        }
        
		public void onDrawFrame(GL10 gl) {						
			mActivity.waitForPendingEvents();
			
			if (mIsInitializing) {
				// SystemInit is retried every frame until it returns true. For example, false on
				// frame 1 and true on frame 3 leaves mIsInitializing true for frames 1 and 2 while
				// the splash keeps rendering.
				mIsInitializing = !mGame.SystemInit(gl);
				Log.d(TAG, "game.SystemInit complete from Java");
			}

			if (mSplash != null) {				
				mSplash.Render(gl);
				// Both the splash and system init must be done, so a splash that finishes early
				// keeps rendering until SystemInit succeeds.
				if(mSplash.HasFinished() && !mIsInitializing) {
					Log.d(TAG, "Splash finished.  GameInit");
					// One-time hand-over: set the splash's startup texture, feed launch data
					// around GameInit, clear the native startup texture, then release and null the
					// splash so this block never runs again.
					mSplash.SetStartupTexture();
					preGameInit();
					mGame.GameInit();					
					postGameInit();
					NativeGameLib.SetStartupTexture(null, 0, 0, false);
					mSplash.ReleaseResources(gl);
					mSplash = null;
				}
			} else if(!mIsInitializing) {
				if(!mSkipNextDraw) {
					mGame.Render(gl);
				}
			}
			mSkipNextDraw = false; // only skip one frame
			
			// With the static fix flag on, glFinish blocks until all submitted GL commands
			// complete before the frame returns.
			if(USE_GFX_FIX) {
				gl.glFlush();
				gl.glFinish();
			}
		}

		/**
		 * The viewport covers the whole new surface. The splash drops its GL resources and takes
		 * the new size before GameManager is told, all with a live GL object.
		 */
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			m_width = width;
			m_height = height;
			
			gl.glViewport(0, 0, m_width, m_height);

			if (mSplash != null) {
				mSplash.ReleaseResources(gl);
				mSplash.SetScreenSize(width, height);
			}
			mGame.onSurfaceChanged(gl, width, height);
		}
		
		/**
		 * Updates sizes without any GL call, so GameManager.onSurfaceChanged receives a null GL
		 * object here and must accept it.
		 */
		public void UpdateScreenSize(int width, int height) {
			m_width = width;
			m_height = height;
			if (mSplash != null) {
				mSplash.SetScreenSize(width, height);
			}
			mGame.onSurfaceChanged(null, width, height);
		}
		
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {		
			mGame.onSurfaceCreated(gl, config); 
		}		

		/**
		 * Static, so the last size is shared by every Renderer instance.
		 */
		private static int m_width = 0;
		private static int m_height = 0;
		
		private Context mContext = null;
		private SplashScreen mSplash = null;
		private MortarGameActivity mActivity = null;
		private GameManager mGame = null;
		/**
		 * True until SystemInit first returns true; it is never set back.
		 */
		private boolean mIsInitializing = true;
		private boolean mSkipNextDraw = false;
	}
	
	/**
	 * Asks EGL for every config matching a minimum spec, then ranks the matches itself by caveat
	 * and by closeness to a target colour depth.
	 */
	public class IntelligentConfigChooser implements GLSurfaceView.EGLConfigChooser  {
    	
    	public IntelligentConfigChooser()   {
    		this(0, false, 0, 0);
    	}
    	
    	public IntelligentConfigChooser( int eglContextClientVersion, boolean translucent, int depth, int stencil )  {        	
        	mEGLContextClientVersion = eglContextClientVersion;
        	mValue = new int[1];
        	// Minimum spec: at least 1 bit per colour channel, alpha 8 only when translucent, and
        	// stencil as passed. Depth is raised to at least 16, so depth 0 becomes 16 and 24
        	// stays 24.
        	mConfigSpec =
                    filterConfigSpec(new int[] {
                    		EGL10.EGL_RED_SIZE, 1,
                    		EGL10.EGL_GREEN_SIZE, 1,
                    		EGL10.EGL_BLUE_SIZE, 1,
                    		EGL10.EGL_ALPHA_SIZE, translucent ? 8 : 0,
                    		EGL10.EGL_DEPTH_SIZE, Math.max(depth, 16),
                    		EGL10.EGL_STENCIL_SIZE, stencil,
		                    EGL10.EGL_NONE
                    });
    	}
    
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {            
        	// Get the number of matching configurations
    		int[] num_config = mValue;
        	
    		// The first pass, with a null array, only counts matches into num_config. num_config
    		// aliases the mValue scratch array that findConfigAttrib also writes, so the count is
    		// copied to numConfigs before that array is reused.
    		if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, num_config)) {
    			throw new IllegalArgumentException("eglChooseConfig failed");
    		}				
    			
    		int numConfigs = num_config[0];        		
    		if (numConfigs <= 0) 
    		{
				throw new IllegalArgumentException(
							"No configs match configSpec");
			}
    			
    		// Allocate the array of configurations and retrieve
			// them
			EGLConfig[] configs = new EGLConfig[numConfigs];
			// The second pass fills an array sized from that count.
			if (!egl.eglChooseConfig(display, mConfigSpec, configs,
					numConfigs, num_config)) {
				throw new IllegalArgumentException(
						"eglChooseConfig#2 failed");
        		}
        		
        		// Ranking returns null when no match has a depth of 16 or more, and that null
        		// becomes an exception here.
        		EGLConfig config = chooseConfig(egl, display, configs);
			if (config == null) {
				throw new IllegalArgumentException("No config chosen");
			} 
        	
        	return config;
        }
        
        /**
         * Writes the attribute into the shared mValue buffer. Returns defaultValue when
         * eglGetConfigAttrib fails, so callers can pick a sentinel such as -1.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
        								int attribute, int defaultValue) {
        	if (egl.eglGetConfigAttrib(display, config, attribute, mValue))
        	{
        		return mValue[0];
        	}
    		return defaultValue;
        }
        
        /**
         * Maps known EGL enum values to names and anything else to its decimal text; for example,
         * -1 from a failed caveat query prints as "-1".
         */
        String  EGLConfigToString(int intVal)   {
        	switch(intVal)  {
        		case    EGL10.EGL_SLOW_CONFIG:
        			return  "SLOW_CONFIG"; 
        		case    EGL10.EGL_NON_CONFORMANT_CONFIG:
        			return  "NON_CONFORMANT_CONFIG"; 
        		case    1: // EGL_TRUE
        			return  "TRUE"; 
        		case    0: // EGL_FALSE
        			return  "FALSE"; 
        		case    EGL10.EGL_NONE:
        			return  "NONE"; 
        		case    EGL10.EGL_DONT_CARE:
        			return  "DONT_CARE";    
        	}
        	
        	String  output = "" + intVal;
        	
        	return  output;
        }
        
        /**
         * Builds a one-line log summary of a config; each failed query shows its given default
         * instead of throwing.
         */
        String  GetConfigDescript(  EGL10 egl, EGLDisplay display, EGLConfig config )   {
        	
        	int red=findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int green=findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int blue=findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
			int alpha=findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
			int depth=findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int stencil=findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			
			int sampleBuffers=findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, -1);
			int samples=findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES, -1);
			int caveat=findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, -1);
			int nativeRenderable=findConfigAttrib(egl, display, config, EGL10.EGL_NATIVE_RENDERABLE, -1);
			int renderable=findConfigAttrib(egl, display, config, EGL10.EGL_RENDERABLE_TYPE, -1);
			int surfaceType=findConfigAttrib(egl, display, config, EGL10.EGL_SURFACE_TYPE, -1); 
			
			return  
				new StringBuilder()
				  .append("RGBA(").append(red).append(",").append(green).append(",").append(blue).append(",").append(alpha)
				  .append(") Depth/Stencil: ").append(depth).append("/").append(stencil).append(", SampleBuffers: ").append(sampleBuffers).append(", Samples: ").append(samples)
				  .append(", Caveat: ").append(EGLConfigToString(caveat))
				  .append(", Native renderable: ").append(EGLConfigToString(nativeRenderable))
				  .append(", RenderableType: ").append(renderable)
				  .append(", SurfaceType: ").append(surfaceType)
				  .append(", Bind To RGB: ").append(findConfigAttrib(egl, display, config, 12345, 1337))
				  .append(", Bind To RGBA: ").append(findConfigAttrib(egl, display, config, 12346, 1337))
				  .append(", Max PBuffer W: ").append(findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, 1337))
				  .append(", Max PBuffer H: ").append(findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_HEIGHT, 1337))
				  .append(", Max PBuffer Pix: ").append(findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_PIXELS, 1337))
				  
				  .toString(); 
        }
        
        /**
         * Higher is better: no caveat scores 4, non-conformant 3, a failed query (the -1 default)
         * 2, slow 1, and any other value 0.
         */
        protected int   GetCaveatPriority(  EGL10 egl, EGLDisplay display, EGLConfig config ) {
        	int caveat=findConfigAttrib(egl, display, config, 
                    EGL10.EGL_CONFIG_CAVEAT, -1);

        	switch(caveat)  {
			case EGL10.EGL_SLOW_CONFIG:
				return  1;          		
			case EGL10.EGL_NON_CONFORMANT_CONFIG:
				return  3;          		
			case -1:
				return  2;
			case EGL10.EGL_NONE:
				return  4;
			}
        	return  0;
        }
        
        /**
         * Lower is better. The score is the distance to RGB565 below Jelly Bean and to RGB888 from
         * Jelly Bean on, doubled so that a one-bit colour miss (2) outweighs having alpha (1). On
         * Jelly Bean and later, RGB888 scores 0, RGBA8888 scores 1 and RGB565 scores (3+2+3)*2=16.
         */
        protected int   GetRGBDiff(  EGL10 egl, EGLDisplay display, EGLConfig config ) {
        	int red=findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int green=findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int blue=findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
        	int diffRGB = 0;
        	if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
        		diffRGB   = Math.abs( red - 5 ) + Math.abs( green - 6 ) + Math.abs( blue - 5 );
        	} else {
        		// From JellyBean on, target RGB888
        		diffRGB = Math.abs( red - 8 ) + Math.abs( green - 8 ) + Math.abs( blue - 8 );
        	}
        	
			int alpha=findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
			diffRGB   = diffRGB * 2 + ( alpha != 0 ? 1 : 0);
			
			return  diffRGB;
        }
        
        /**
         * Maps channel sizes to a PixelFormat constant; combinations not listed, such as 8/8/8
         * with alpha 4, fall through to UNKNOWN.
         */
        protected int   GetPixelFormat( EGL10 egl, EGLDisplay display, EGLConfig config, int red, int green, int blue, int alpha  ) {
			if( red == 8 & green == 8 && blue == 8 ) {
				if( alpha == 8 ) {
					return  PixelFormat.RGBA_8888;
				} else if( alpha == 0 ) {
					return  PixelFormat.RGB_888; 
				}
			} else if( red == 5 && blue == 5 ) {
				if( green == 6 && alpha == 0 ) {
					return  PixelFormat.RGB_565;
				} else if (green == 5 && alpha == 1 ) {
					return  PixelFormat.RGBA_5551;					
				}
			} else if( red == 4 && green == 4 && blue == 4 && alpha == 4 ) {
				return  PixelFormat.RGBA_4444;				
			} else if( red == 3 && green == 3 && blue == 2 && alpha == 0 ) {
				return  PixelFormat.RGB_332;				
			}
			return  PixelFormat.UNKNOWN;        	
        }
        
        /**
         * Reads the four channel sizes, using 0 for a failed query, and maps them through the
         * overload above.
         */
        protected int   GetPixelFormat( EGL10 egl, EGLDisplay display, EGLConfig config  ) {
			int red=findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int green=findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int blue=findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
			int alpha=findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
			return  GetPixelFormat(egl, display, config, red, green, blue, alpha );
        }
        
        /**
         * Keeps the best-ranked config among those with a depth of at least 16, and returns null
         * if none qualify.
         */
        protected EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
    		EGLConfig targetConfig=null;
    		
    		// -1 is below every caveat priority, so the first qualifying config is always taken.
    		int minCaveat = -1;
    		int minDiffRGB = (1 << 20);
    		
    		for(EGLConfig config : configs) {    			
    			int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                
                // Only configs with at least a 16 bit depth buffer are considered;
                // prefer the best caveat, then the closest RGB match
                if ((d >= 16)) {
    				boolean chose = false;    			
                	int caveat=GetCaveatPriority( egl, display, config );
                	int diffRGB = GetRGBDiff( egl, display, config );
    				
                	// A strictly better caveat wins whatever the colour match: caveat 4 with diff
                	// 16 beats caveat 1 with diff 0.
                	if( minCaveat < caveat ) {
    					chose = true;
                	} else if( minCaveat <= caveat && diffRGB < minDiffRGB ) {
                		chose = true;
                    }

                	if( chose ) {
        				targetConfig = config;
        				minCaveat = caveat;
        				minDiffRGB = diffRGB;
            		}
            	}
            }
    		
            return targetConfig;        	
        }

    
        /**
         * Acts only for client version exactly 2. It overwrites the terminating EGL_NONE with
         * EGL_RENDERABLE_TYPE and the ES2 bit, then appends a new EGL_NONE. The 13-entry spec
         * above becomes 15 entries, with indices 12 to 14 holding the type, 4 and EGL_NONE.
         */
        private int[] filterConfigSpec(int[] configSpec) {
            if (mEGLContextClientVersion != 2) {
                return configSpec;
            }
            
            /* Append EGL_RENDERABLE_TYPE before the terminating EGL_NONE,
             * assuming the configSpec is well formed.
             */
            int len = configSpec.length;
            int[] newConfigSpec = new int[len + 2];
            System.arraycopy(configSpec, 0, newConfigSpec, 0, len-1);
            newConfigSpec[len-1] = EGL10.EGL_RENDERABLE_TYPE;
            newConfigSpec[len] = 4; /* EGL_OPENGL_ES2_BIT */
            newConfigSpec[len+1] = EGL10.EGL_NONE;
            return newConfigSpec;
        }        
        
        protected int mEGLContextClientVersion;
        protected int[] mValue;
        protected int[] mConfigSpec;
    	
    }

	/**
	 * Logs each pending EGL error in hex, calling eglGetError until it reports EGL_SUCCESS.
	 */
	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
    
	private static final boolean    DisplayAvailableGLContextFormats = false;
	
	private Renderer                m_renderer = null;
	/**
	 * Static, so it is shared by all views and read by onTouchEvent on every event.
	 */
	private static boolean          m_isInputEnabled = true;
	private TouchInputHandler       mTouchInputHandler = null;
	
    private static final String TAG = "taltatia.MortarGameViewPatched";
    private static final boolean DEBUG = false;
    private static boolean          USE_GFX_FIX = false;
}
