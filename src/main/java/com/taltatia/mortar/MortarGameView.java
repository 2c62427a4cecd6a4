/*
 * Hosts the game's OpenGL ES rendering in a GLSurfaceView and routes input to the game. The
 * Construct factories return this class on API 16 and later and MortarGameViewPatched otherwise.
 * init sets the ES version, touch handler, optional translucency, the rating config chooser and
 * the Renderer. Consumed key events pass through the Renderer to GameManager, and touches go to
 * the touch handler while input is enabled. The Renderer shows the splash until GameManager's
 * system init succeeds and the splash finishes, then runs game init and renders the game every
 * frame. The static flags for the graphics fix and input are shared by every instance.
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

public final class MortarGameView extends GLSurfaceView implements IMortarGameView
	{
		/**
		 * When set to true, chooseConfig logs each matching EGL config through GetConfigDescript
		 * after a config has been chosen.
		 */
		private final static boolean DisplayAvailableGLContextFormats =	false;

		private static final String TAG = "taltatia.MortarGameView";
		private static final boolean DEBUG = false;	  
		/**
		 * Static, so SetGfxFix on any view changes the flag for all of them. Renderer.onDrawFrame
		 * reads it at the end of every frame to decide whether to call glFlush and glFinish.
		 */
		private static boolean USE_GFX_FIX = false;
		/**
		 * Static gate for touch forwarding in onTouchEvent. While it is false, touches are still
		 * consumed and SoundStateManager is still notified of new fingers.
		 */
		private static boolean m_isInputEnabled = true;
		
		/**
		 * Assigned once in init. UpdateScreenSize and RegisterKeyEvent dereference it without a
		 * null check, so they depend on init having run.
		 */
		private Renderer m_renderer = null;
		
		private TouchInputHandler mTouchInputHandler = null;
		
		@Override
        public SurfaceView getSurfaceView() { return this; }

        
		/**
		 * The constructors are private, so instances come only from Construct or
		 * InternalConstruct. Both constructors funnel into init, and the plain one passes no
		 * translucency, depth 0 and stencil 0.
		 */
		private MortarGameView(Context context, MortarGameActivity act)
		{
		    super(context);
		    init(false, 0, 0, context, act);
		}

		private MortarGameView(Context context, MortarGameActivity act, boolean translucent, int depth, int stencil)
		{
		    super(context);
		    init(translucent, depth, stencil, context, act);
		}

        /**
         * Picks the implementation by API level. For example, SDK_INT 15 goes to
         * MortarGameViewPatched, and callers only ever see the IMortarGameView interface.
         */
        public static IMortarGameView Construct(Context context, MortarGameActivity act) {
            if (Build.VERSION.SDK_INT >= 16) {
            	return InternalConstruct(context, act);	
            }
        	return MortarGameViewPatched.InternalConstruct(context, act);
        }

        public static IMortarGameView Construct(Context context, MortarGameActivity act, boolean translucent, int depth, int stencil) {
            if (Build.VERSION.SDK_INT >= 16) {
            	return InternalConstruct(context, act, translucent, depth, stencil);	
            }
        	return MortarGameViewPatched.InternalConstruct(context, act, translucent, depth, stencil);
        }
        
		public static MortarGameView InternalConstruct(Context context, MortarGameActivity act) {
			return new MortarGameView(context, act);
		}
		
		public static MortarGameView InternalConstruct(Context context, MortarGameActivity act, boolean translucent, int depth, int stencil) {
			return new MortarGameView(context, act, translucent, depth, stencil);
		}
		
		@Override
		public void UpdateScreenSize(int width, int height)
		{
			m_renderer.UpdateScreenSize(width, height);
		}
		
		/**
		 * Writes the static flag, so the change reaches every view's renderer on its next frame.
		 * It also logs the new value as a warning.
		 */
		public void SetGfxFix(boolean fix)
		{
			USE_GFX_FIX = fix;
			Log.w(TAG, "Setting GFX Fix to " + fix);
		}
		
		public boolean GetGfxFix()
		{
			return USE_GFX_FIX;
		}
		
		public void SetInputEnabled(boolean isEnabled)
		{
			m_isInputEnabled = isEnabled;
		}
		
		@Override
		public void RegisterKeyEvent(KeyEvent evt) {
			
			m_renderer.RegisterKeyEvent(evt);
		}
		
		/**
		 * Returns false for volume, call, end-call, menu and home keys, so the framework handles
		 * them and the game never sees them. Every other key code returns true and is forwarded.
		 * The event argument does not affect the result.
		 */
		private boolean HandleKey(int keyCode, KeyEvent event) {

			boolean handled = false;
			
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:   // special buttons, 
                case KeyEvent.KEYCODE_VOLUME_DOWN: // not sent to game
                case KeyEvent.KEYCODE_CALL:
                case KeyEvent.KEYCODE_ENDCALL:                    
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_HOME:
                	handled = false;
                	break;
                default:
                	handled = true;
                	break;
            }			
			return handled;
		}
		
        /**
         * Returning true tells the framework the key was consumed. Only consumed keys reach
         * RegisterKeyEvent, so the game sees both the down and the up event of the same key
         * through one path and tells them apart by the event's action.
         */
        public boolean onKeyDown(final int keyCode, final KeyEvent event)
        {
        	boolean handled = HandleKey(keyCode, event);
            
            if(handled)
            {
            	RegisterKeyEvent(event);
            }

            return handled;
        }

        public boolean onKeyUp(final int keyCode, final KeyEvent event)
        {
            boolean handled = HandleKey(keyCode, event);

            if(handled)
            {
            	RegisterKeyEvent(event);
            }

            return handled;
        }
        
        @Override
        public TouchInputHandler getTouchInputHandler () {
        	return mTouchInputHandler;
        }

        /**
         * Forwards the event to the touch handler only when input is enabled. It always returns
         * true, so the view keeps receiving the rest of each gesture even while input is disabled.
         */
        public boolean onTouchEvent(MotionEvent event) {
        	
        	if (m_isInputEnabled)
        		mTouchInputHandler.onTouchEvent(event);
        	
        	// getActionMasked already strips the pointer index, so the extra ACTION_MASK does not
        	// change the value. A second finger landing gives ACTION_POINTER_DOWN, and the first
        	// finger gives ACTION_DOWN.
        	int action = event.getActionMasked() & MotionEvent.ACTION_MASK;
        	// SoundStateManager is notified on every new finger.
        	if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN) {
        		SoundStateManager.onTouch();
        	}
       		return true;
        }

        // Use multi-touch when available
        protected static TouchInputHandler CreateTouchHandler() {
        	// Catching Throwable rather than Exception also covers linkage errors raised while
        	// creating the multi-touch class. In that case the single-touch TouchInputHandler is
        	// used instead.
        	TouchInputHandler handler = null;
        	
        	try {
        		handler = new MultiTouchInputHandler();
        	}
        	catch(Throwable t) {
        		Log.e(TAG,"Failed to create Multi-Touch handler, reason: " + t.getMessage());
        		handler = new TouchInputHandler();
        	}
        	
        	return handler;
        }
        
        /**
         * Sets the skip flag before the GL thread resumes, so the first game frame drawn after the
         * resume does not call mGame.Render. The flag only takes effect once the splash is gone.
         */
        @Override
        public void onResume() {
        	 
        	if (m_renderer != null)
                m_renderer.skipNextDraw();
        	
            super.onResume();
        }

        /**
         * The order matters: GLSurfaceView rejects setEGLContextClientVersion and
         * setEGLConfigChooser once setRenderer has started the GL thread, so setRenderer must stay
         * last.
         */
        private void init(boolean translucent, int depth, int stencil, Context context, MortarGameActivity act)
        {
            setEGLContextClientVersion(NativeGameLib.GLESVersion());
            
            mTouchInputHandler = CreateTouchHandler();
            
            if (translucent) 
            {
                // A translucent surface format is paired with the 8-bit alpha request that the
                // config chooser makes when translucent is true.
                this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            }

            /* The EGLConfig is picked by our own rating config chooser,
             * see IntelligentConfigChooser below.
             */
            setEGLConfigChooser(new IntelligentConfigChooser(NativeGameLib.GLESVersion(), translucent, depth, stencil));
            
            m_renderer = new MortarGameView.Renderer(context, act);

            setRenderer(m_renderer);
        }
        
        /**
         * Drains the EGL error state and logs each error in hex with the given prompt. It stops as
         * soon as eglGetError reports EGL_SUCCESS.
         */
        private static void checkEglError(String prompt, EGL10 egl) {
            int error;
            while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
                Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
            }
        }
        
        /**
         * Asks EGL for every config that meets a minimum spec and then rates them itself, instead
         * of taking the first match. The rating prefers the best caveat first and then the closest
         * colour depth.
         */
        public class IntelligentConfigChooser implements GLSurfaceView.EGLConfigChooser {        
            
        	/**
        	 * A value of 2 makes filterConfigSpec add the ES2 renderable-type requirement to the
        	 * spec.
        	 */
        	protected int mEGLContextClientVersion;        

        	/**
        	 * One-element scratch array shared by the config count query and findConfigAttrib.
        	 * Each result must be read before the next EGL query overwrites it.
        	 */
        	protected int mValue [];        

            protected int mConfigSpec[];
            
        	public IntelligentConfigChooser() {
        		this(0, false, 0, 0);
        	}
        	
            /**
             * Builds the minimum spec: at least 1 bit per colour, 8 alpha bits if translucent or
             * else 0, depth of at least 16 and stencil as given. For example, depth 0 becomes 16,
             * while depth 24 stays 24.
             */
            public IntelligentConfigChooser(int eglContextClientVersion, boolean translucent, int depth, int stencil) {
            	mEGLContextClientVersion = eglContextClientVersion;
            	
                mValue = new int[1];
                                
                //Default params 
                int [] defaultConfigSpec = {
                		EGL10.EGL_RED_SIZE, 1, 
                        EGL10.EGL_GREEN_SIZE, 1, 
                        EGL10.EGL_BLUE_SIZE, 1,
                        EGL10.EGL_ALPHA_SIZE, translucent ? 8 : 0,
                        EGL10.EGL_DEPTH_SIZE, Math.max(depth, 16), 
                        EGL10.EGL_STENCIL_SIZE, stencil,
                        EGL10.EGL_NONE
                	};
                
                mConfigSpec = filterConfigSpec(defaultConfigSpec);
            }
                      
            /**
             * Turns attribute values into names for logging. 0 and 1 print as FALSE and TRUE for
             * boolean attributes such as native renderable, and unknown values print as plain
             * numbers.
             */
            String EGLConfigToString(int config)
            {
            	switch (config)
            	{   
            	case 0                                 : return "FALSE";                       
            	case 1                                 : return "TRUE";                        
            	case EGL10.EGL_SLOW_CONFIG             : return "SLOW_CONFIG";                 
            	case EGL10.EGL_NON_CONFORMANT_CONFIG   : return "NON_CONFORMANT_CONFIG";       
            	case EGL10.EGL_NONE                    : return "NONE";                        
            	case EGL10.EGL_DONT_CARE               : return "DONT_CARE";
            	default                                : return config + "";
            	}            	
            }
            
            /**
             * Used only for logging. Each attribute has a default that is returned when the query
             * fails, so -1 or 1337 in the output marks attributes the driver did not report.
             */
            String GetConfigDescript(EGL10 egl, EGLDisplay display, EGLConfig config)
            {
        	    int r1 = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g1 = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b1 = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a1 = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                int d1 = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s1 = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                int sb1 = findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, -1);
                int sa1 = findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES, -1);
                int cv1 = findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, -1);
                int cn1 = findConfigAttrib(egl, display, config, EGL10.EGL_NATIVE_RENDERABLE, -1);
                int rt1 = findConfigAttrib(egl, display, config, EGL10.EGL_RENDERABLE_TYPE, -1);
                int st1 = findConfigAttrib(egl, display, config, EGL10.EGL_SURFACE_TYPE, -1);
                int prgb = findConfigAttrib(egl, display, config, 12345, 1337);  // EGL_BIND_TO_TEXTURE_RGB
                int prgba = findConfigAttrib(egl, display, config, 12346, 1337); // EGL_BIND_TO_TEXTURE_RGBA
                int pw = findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, 1337);                
                int ph = findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_HEIGHT, 1337);                
                int pp = findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_PIXELS, 1337);   
                
        	    return "RGBA("+r1+","+g1+","+b1+","+a1+") Depth/Stencil: "+d1+"/"+s1+", SampleBuffers: "+sb1+", Samples: "+sa1 + ", Caveat: " + EGLConfigToString(cv1)  + ", Native renderable: " + EGLConfigToString(cn1) + ", RenderableType: " + rt1 + ", SurfaceType: " + st1 + ", Bind To RGB: " + prgb + ", Bind To RGBA: " + prgba + ", Max PBuffer W: "+ pw + ", Max PBuffer H: " + ph + ", Max PBuffer Pix: " + pp; 
            }
            
            // Selection is split into several protected methods so subclasses can override
            // individual parts. This method reads all configs matching mConfigSpec and
            // passes them to chooseConfig(), which rates each config and returns the best one.
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
            {                                            
                // Get the number of configurations matching mConfigSpec
                int[] num_config = mValue;
                // Passing a null array makes this first call return only the number of matching
                // configs in num_config.
                if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, num_config)) 
                {
                    throw new IllegalArgumentException("eglChooseConfig failed");
                }
                int numConfigs = num_config[0];

                // If no config meets the spec, this throws here, before any rating happens.
                if (numConfigs <= 0) 
                {
                    throw new IllegalArgumentException("No configs match configSpec");
                }

                // Allocate then read the array of matching configurations
                EGLConfig configs[] = new EGLConfig[numConfigs];
                // The second call fills the array that was sized from the first call's count.
                if (!egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs, num_config)) 
                {
                    throw new IllegalArgumentException("eglChooseConfig#2 failed");
                }
                // Hands the matches to the rating overload. That overload returns null when every
                // config has fewer than 16 depth bits.
                EGLConfig config = chooseConfig(egl, display, configs);
                if (config == null) 
                {
                    throw new IllegalArgumentException("No config chosen");
                }
                
                if (DisplayAvailableGLContextFormats)
                {
                	Log.i(TAG, "EGL Context Formats "  + numConfigs);
                
                	for (int i = 0; i < configs.length; i++) { 
                		Log.i(TAG, "Format: " + GetConfigDescript(egl, display, configs[i]));
                	}
                }
                
                return config;
            }
            
            /**
             * Returns defaultValue when eglGetConfigAttrib fails. Otherwise it returns the value
             * the query wrote into mValue.
             */
            private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) 
            {
                if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                    return mValue[0];
                }
                return defaultValue;
            }
            
            /**
             * Maps the caveat to a rank where higher is better: none is 4, non-conformant 3,
             * don't-care 2, slow 1, and an unknown value or failed query 0. chooseConfig compares
             * these ranks before anything else.
             */
            protected int GetCaveatPriority(EGL10 egl, EGLDisplay display, EGLConfig config)
            {
                int cv = findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, -1);
                 switch (cv)
            	{
            	case   EGL10.EGL_SLOW_CONFIG               : return 1;
            	case   EGL10.EGL_DONT_CARE                 : return 2;
            	case   EGL10.EGL_NON_CONFORMANT_CONFIG     : return 3;  // maybe generates gl errors?
            	case   EGL10.EGL_NONE                      : return 4;
            	default                                    : 
            		return 0; // Unknown
            	}            	
            }
            
            /**
             * Measures distance from 5/6/5 below API 16 and from 8/8/8 otherwise, sums the gaps,
             * doubles the sum and adds 1 if the config has any alpha. For example, on API 16,
             * 5/6/5 with no alpha gives (3+2+3)*2 = 16, and 8/8/8/8 gives 1. Because of the
             * doubling, a single bit of colour mismatch (2) always outweighs the alpha penalty
             * (1).
             */
            protected int GetRGBDiff(EGL10 egl, EGLDisplay display, EGLConfig config)
            {
                 int r1 = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                 int g1 = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                 int b1 = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                 
                 int diffR = 0, diffG = 0, diffB = 0;
                 
                 if( Build.VERSION.SDK_INT < 16 )
                 {
                     int dr = 5;
                     int dg = 6;
                     int db = 5; 
                                                                                                                               
                     diffR = Math.abs(r1 -  dr);
                     diffG = Math.abs(g1 -  dg);
                     diffB = Math.abs(b1 -  db); 
                 }
                 else
                 {
                     int dr = 8;
                     int dg = 8;
                     int db = 8; 
                                                                                                                               
                     diffR = Math.abs(r1 -  dr);
                     diffG = Math.abs(g1 -  dg);
                     diffB= Math.abs(b1 -  db); 
                 }
                 
                 
                 int diffRGB = diffR + diffG + diffB; 
                 
                 int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                 
                 diffRGB *= 2;
                 
                 if (a != 0)
                 {
                     diffRGB += 1;
                 }
                 return diffRGB;
            }
            
            /**
             * Maps component sizes to a PixelFormat constant and returns 0 for any other
             * combination. For example, 5/6/5 requires alpha 0 to be RGB_565, while 5/5/5 with
             * alpha 1 is RGBA_5551.
             */
            protected int GetPixelFormat(EGL10 egl, EGLDisplay display, EGLConfig config, int r, int g, int b, int a)
            {
                if (r == 8 && g == 8 && b == 8)
                {
                    if (a == 8)
                    {
                        return PixelFormat.RGBA_8888;
                    }
                    else if (a == 0)
                    {
                        return PixelFormat.RGB_888;
                    }
                }
                else if (r == 5 && b == 5)
                {
                    if (g == 6 && a == 0)
                    {
                        return PixelFormat.RGB_565;
                    }
                    else if (g == 5 && a == 1)                        
                    {
                        return PixelFormat.RGBA_5551;                                
                    }
                }
                else if (r == 4 && g == 4 && b == 4 && a == 4)
                {
                    return PixelFormat.RGBA_4444;
                }
                else if (r == 3 && g == 3 && b == 2 && a == 0)
                {
                    return PixelFormat.RGB_332;                    
                }                
                
                return 0;
            }
           
            
        	/**
        	 * Reads the four component sizes, using 0 when a query fails, and delegates the
        	 * mapping to the overload above.
        	 */
        	protected int GetPixelFormat(EGL10 egl, EGLDisplay display, EGLConfig config)
        	{
                int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);                    
                 
                return GetPixelFormat(egl, display, config, r, g, b, a); 
        	}
        	
            /**
             * A strictly higher caveat rank always wins, whatever the colour distance. At an equal
             * rank, only a strictly smaller RGB distance replaces the current pick, so ties keep
             * the earlier config. For example, a config ranked 4 with distance 16 beats a config
             * ranked 1 with distance 0.
             */
            protected EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) 
            {                                               
            	// Starting at -1 means the first config with enough depth is always taken, because
            	// every rank is at least 0.
            	int bestConfigCaveat = -1;
            	int bestDiffRGB = 1048576;
            	
            	EGLConfig retVal = null;
                for (EGLConfig config : configs) 
                {
                    int d1 = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                    int s1 = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                    
				    // Configs with less than 16 depth bits are dropped even though mConfigSpec
				    // already asks for at least 16. If every config is dropped, retVal stays null and
				    // chooseConfig throws "No config chosen".
				    if (d1 < 16) continue; // Need at least a 16-bit depth buffer

                    int cc = GetCaveatPriority(egl, display, config);
                    int dr = GetRGBDiff(egl, display, config);
                    
                    boolean take = false;
                    
		            // When the first test fails, the second test's rank check can only hold for an
		            // equal rank.
		            if (bestConfigCaveat < cc) take = true;
		            else if (bestConfigCaveat <= cc && dr < bestDiffRGB) take = true;
		            
		            if (take)
		            {
		            	bestConfigCaveat = cc;
		            	bestDiffRGB = dr;
		            	retVal = config;
		            }
                }
     
                return retVal;
            }
    
            /**
             * For ES 2, copies the spec without its trailing EGL_NONE and appends the renderable
             * type, the value 4 and a new EGL_NONE. The default 13-entry spec therefore becomes 15
             * entries: 12 copied, then RENDERABLE_TYPE, 4 and NONE. For any other version the same
             * array is returned unchanged.
             */
            private int [] filterConfigSpec(int [] _configSpec) 
            {            	
                int len = _configSpec.length;
                int[] configSpec = _configSpec;
                
                if (mEGLContextClientVersion == 2)
                {
		            int[] newSpec;
		
	                newSpec = new int[len+2];
		
	                System.arraycopy(_configSpec, 0, newSpec, 0, len-1);
		                
	                newSpec[len-1] = EGL10.EGL_RENDERABLE_TYPE;
	                newSpec[len] = 4;  // EGL_OPENGL_ES2_BIT;
	                newSpec[len+1] = EGL10.EGL_NONE;
	                
	                configSpec = newSpec;
                }
                
                return configSpec;               
            }
        }
                
        /**
         * Runs on GLSurfaceView's rendering thread and sequences splash display, game system init,
         * game init and per-frame game rendering.
         */
        private static class Renderer implements GLSurfaceView.Renderer {
        	
            /**
             * Static, so they are shared by all Renderer instances. onSurfaceChanged and
             * UpdateScreenSize write them.
             */
            private static int m_width = 0;
            private static int m_height = 0;

            private SplashScreen mSplash = null;
			private MortarGameActivity mActivity = null;
            private GameManager mGame = null;
            /**
             * Stays true until GameManager.SystemInit reports success. Until then, neither game
             * init nor game rendering happens.
             */
            private boolean mIsInitializing = true;
            /**
             * Set through the view's onResume and cleared at the end of every frame, so it
             * suppresses at most one frame.
             */
            private boolean mSkipNextDraw = false;
            private Context mContext;
            
            /**
             * Creates the splash from a raw resource and creates the GameManager here, before any
             * GL surface exists.
             */
            public Renderer(Context context, MortarGameActivity act) 
            {
            	Log.i(TAG, "Rendererer constructor");
            	
            	mContext = context;
            	mActivity = act;
            	mSplash = new SplashScreen( context, R.raw.splash);
            	mGame = new GameManager(context, act);
            }
            
            public void RegisterKeyEvent( KeyEvent evt )
            {
            	mGame.RegisterKeyEvent(evt);
            }
            
            public void skipNextDraw() {
            	mSkipNextDraw = true;
            }
         
            /**
             * Called just before GameInit. If the launch intent carries the fromNotification
             * extra, the whole extras bundle is pushed to the native side with false as the second
             * argument.
             */
            private void preGameInit() {
            	
            	Log.i(TAG, "Checking intent for launch from Notification, preGameInit");
            	Bundle extras = mActivity.getIntent ().getExtras ();
            	if( extras != null )
            	{
            		String fromNotification = extras.getString( "com.taltatia.mortar.fromNotification" ) ;                                    

                	if( fromNotification != null )                    
                	{
                		Log.i(TAG, "has fromNotification: " + fromNotification);                            
                		// Hand the notification bundle to the native side
                		NativeGameLib.PushReceived( extras, false );                    
                	}
                	else
                	{
                		Log.i(TAG, "fromNotification is null");                                                
                	}
            	}
            }
            
            /**
             * Called just after GameInit. The launch URI reaches the native side only when the
             * fromNotification extra is absent, so one launch never takes both the notification
             * path and the URL path.
             */
            private void postGameInit() {

            	Log.i(TAG, "Checking intent for launch from Url, postGameInit");                    

            	// If we were launched from a notification, skip the URL handling.
            	
            	final Bundle extras = mActivity.getIntent ().getExtras ();
            	boolean isFromNotification = ((extras != null) && (extras.getString( "com.taltatia.mortar.fromNotification" ) != null));
                                       
                if( !isFromNotification )
                {                    	
                	final Uri launchuri = mActivity.getIntent ().getData ();                                            
                	if( launchuri == null )                    
                	{
                		Log.i(TAG, "launchuri is null"); 
                	}
                	else
                	{
                		Log.i(TAG, "launchURI is: " + launchuri.toString());    
                		NativeGameLib.LaunchedFromUrl(launchuri.toString());                    	
                	}                                    
                }                               
            }
            
            /**
             * Each frame first waits on the activity's pending events, then advances
             * initialization and draws either the splash or the game. It finishes with the
             * optional flush.
             */
            public void onDrawFrame(GL10 gl) 
            {
               mActivity.waitForPendingEvents();
               
            	if (mIsInitializing) {
            		// SystemInit is retried on every frame until it returns true. The splash keeps
            		// drawing in the meantime.
            		mIsInitializing = !mGame.SystemInit(gl);
                	Log.d(TAG, "game.SystemInit complete from Java");
            	}
            	if (mSplash != null)
            	{
                	mSplash.Render(gl);
                	
                    // Game init needs both the splash to have finished and system init to be done.
                    // On that transition frame the game itself is not rendered, and clearing
                    // mSplash moves later frames to the game branch.
                    if( mSplash.HasFinished() && !mIsInitializing)
                    {
                    	Log.d(TAG, "Splash finished.  GameInit");
                    	// The startup texture is set before game init and cleared through
                    	// NativeGameLib afterwards. The splash's GL resources are then released on
                    	// this GL thread.
                    	mSplash.SetStartupTexture();
                    	
                		preGameInit();
                    	
                    	mGame.GameInit();
                    	
                		postGameInit();

	                    //Start us off without a startup texture now that the game has been init'd.
	                    NativeGameLib.SetStartupTexture( null, 0, 0, false );
	                    mSplash.ReleaseResources( gl );
	                    mSplash = null;
                    }
            	}
                else if (!mIsInitializing) {
                	if( !mSkipNextDraw )
                		mGame.Render(gl);
                }
                // Cleared on every frame whatever the branch, so a skip requested during the
                // splash is used up by a splash frame.
                mSkipNextDraw = false;
                
                // glFinish blocks until all submitted GL commands have completed, which adds a
                // full pipeline sync to each frame while the fix is on.
                if (USE_GFX_FIX)
                {
                	gl.glFlush();
                	gl.glFinish();
                }
            }

            /**
             * Sets the viewport to the new size. The splash, if still present, releases its GL
             * resources and takes the new size, and then the game is told about the change.
             */
            public void onSurfaceChanged(GL10 gl, int width, int height) 
            {
            	m_width = width;
            	m_height = height;
                gl.glViewport(0, 0, m_width, m_height);
                if( mSplash != null )
                {
                	mSplash.ReleaseResources( gl );
		        	mSplash.SetScreenSize( width, height );	
                }
                mGame.onSurfaceChanged(gl, width, height);
            }
            
    		/**
    		 * Updates the stored size, the splash and the game without touching GL. The game
    		 * receives a null GL handle in this case.
    		 */
    		public void UpdateScreenSize(int width, int height) {
    			m_width = width;
    			m_height = height;
    			if( mSplash != null )
    			{
    	        	mSplash.SetScreenSize(width, height);
    			}
                mGame.onSurfaceChanged(null, width, height);
    		}

            /**
             * Surface creation is forwarded only to the game. The splash is not notified.
             */
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            	mGame.onSurfaceCreated(gl, config);
            }
    }
}
