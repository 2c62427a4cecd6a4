/*
 * Drives the native game from the GL render thread. Render calls SystemInit on every frame, and
 * SystemInit advances a four-step state machine. The first call sets GL state and starts a
 * background task for native device properties. Later calls return false until that task finishes,
 * then set up file paths, sound and the native system with the stored surface size and language.
 * After that, Render initializes the game once, feeds queued key events to native code and steps
 * it, and stops for good when the game ends or asks to restart. A surface created after
 * initialization runs native resume steps in place of normal steps.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameManager
{
    // =============================================================================
    // Member Variables
    // ================================================================================

    private MortarGameActivity mActivity = null;
    private Context mContext = null;
    /**
     * Key events waiting for the next normal frame; RegisterKeyEvent and Render lock the list
     * itself.
     */
    private List<KeyEvent> mKeyEvents = new ArrayList<KeyEvent>();
    private InitializationState mSystemInitializeState = InitializationState.Uninitialized;
    private DevicePropertiesInitTask mDevicePropertiesInitTask = null;
    /**
     * Starts at 40 by 40 and is replaced by onSurfaceChanged; FinializeInit sends whatever values
     * are stored when it runs.
     */
    private int mWidth = 40;
    private int mHeight = 40;
    /**
     * Set once the game ends or a restart is requested; Render then does nothing more.
     */
    private boolean isFinished = false;
    private boolean isGameInitialized = false;
    /**
     * True while native resume steps run after a surface is recreated; key delivery and normal
     * steps wait until onResumeStep returns false.
     */
    private boolean mIsResuming = false;
    
    /**
     * Cleared when native OpenSL setup fails in initFileSystem, after which the Java sound manager
     * is used.
     */
    static public boolean UsingOpenSL = true;

    // ================================================================================
    // Enums
    // ================================================================================

    private enum InitializationState
    {
        /**
         * Declaration order matters because IncrementSystemInitState moves to the next ordinal.
         */
        Uninitialized, DoDevicePropertiesInit, FinializeInit, Initialized
    };

    // ================================================================================
    // Constructor / Destructor
    // ================================================================================

    public GameManager( Context context, MortarGameActivity activity )
    {
        mContext = context;
        mActivity = activity;
    }

    // ================================================================================
    // Private Methods
    // ================================================================================

    private void IncrementSystemInitState()
    {
        // Calling this in Initialized would index past the end of values() and throw; SystemInit
        // never increments from that state.
        mSystemInitializeState = InitializationState.values()[mSystemInitializeState.ordinal() + 1];
    }

    public void RegisterKeyEvent( KeyEvent event )
    {
        // This lock pairs with the one in Render, so an event cannot be added while a frame is
        // draining the list.
        synchronized( mKeyEvents )
        {
            mKeyEvents.add( event );
        }
    }

    // Sets up the native file manager with the save, cache and external storage
    //   directories, then starts a sound manager
    private void initFileSystem( Context context )
    {
        //===================================================
        // Initialize the file system
        ApplicationInfo appInfo = context.getApplicationInfo();

        String savefileDir = null;
        File suppdir = null;

        suppdir = context.getFilesDir();
        // The directory is used only if it exists or can be created. Otherwise the path is built
        // from dataDir, so a dataDir of /data/data/x gives /data/data/x/files/.
        if( suppdir != null && ( suppdir.exists() || suppdir.mkdirs() ) )
        {
            savefileDir = suppdir.getAbsolutePath() + "/";
        }
        else
        {
            String appName = appInfo.dataDir;
            savefileDir = appName + "/files/";
        }
        Log.i( "taltatia.Mortar.info", "Save file dir:  " + savefileDir );

        String cachefileDir = null;
        File cachedir = context.getCacheDir();
        if( cachedir != null && ( cachedir.exists() || cachedir.mkdirs() ) )
        {
            cachefileDir = cachedir.getAbsolutePath() + "/";
            Log.i( "taltatia.Mortar.info", "Cache file dir: " + cachefileDir );
        }
        else
        {
            // Unlike the save directory, the cache and external directories have no fallback and
            // reach native code as null.
            cachefileDir = null;
            Log.i( "taltatia.Mortar.info", "Cache file dir: <NONE>" );
        }

        String extFileDir = null;
        File extdir = Environment.getExternalStorageDirectory();
        if( extdir != null && ( extdir.exists() || extdir.mkdirs() ) )
        {
            extFileDir = extdir.getAbsolutePath() + "/";
            Log.i( "taltatia.Mortar.info", "External storage dir: " + extFileDir );
        }
        else
        {
            extFileDir = null;
            Log.i( "taltatia.Mortar.info", "External storage dir: <NONE>" );
        }

        // Every path that is set ends with a slash.
        NativeGameLib.InitFileManager( appInfo.sourceDir, savefileDir, cachefileDir, extFileDir, false );

        // Pass the AssetManager in for the OpenSL sound manager (via jni)
        if ( NativeGameLib.InitOpenSLSoundManager( context.getAssets() ) == false )
        {
            // Failed to load and initialize a new style SoundManager, so force
            //   the old one to start up
    	    UsingOpenSL = false;
            // The Java sound bridge and SoundManager are started only when OpenSL setup returns
            // false.
            NativeGameLib.InitJavaSoundManager();
            SoundManager.initSounds( context );

            Log.i( "taltatia.Mortar.info", "Failed to load OpenSL, falling back to the bad/buggy sound engine" );
        }
    }

    // ================================================================================
    // Protected/Public Methods
    // ================================================================================

    public boolean SystemInit( GL10 gl )
    {
        boolean retValue = true;

        // Each case that completes its step advances the state and recurses, so a single call can
        // run through several states when nothing has to wait. The only wait is the background
        // task, where false tells Render to skip the frame.
        switch( mSystemInitializeState )
        {
        case Uninitialized:
            // Load the KeyStore class so its static initialisation runs
            try
            {
                // initialize=true is passed only so the static initializer runs. Any Throwable,
                // including a missing class, is swallowed and startup continues.
                Class.forName("com.taltatia.mortar.KeyStore", true, this.getClass().getClassLoader());
            }
            catch (Throwable e)
            {
            }

            // Initialise MoPub
            try
            {
                // Same pattern as above: if the class is absent, nothing happens.
                Class.forName("com.taltatia.mortar.Provider_MoPubBackend", true, this.getClass().getClassLoader());
            }
            catch(Throwable e)
            {
            }

            // Disable the states we don't care about in GLES1
            if( NativeGameLib.GLESVersion() == 1 )
            {
                // Client-side arrays are switched off only under GLES 1.
                gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
                gl.glDisableClientState( GL10.GL_COLOR_ARRAY );
                gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
                gl.glDisableClientState( GL10.GL_NORMAL_ARRAY );
            }

            gl.glFrontFace( GL10.GL_CCW );
            gl.glDisable( GL10.GL_BLEND );
            gl.glDisable( GL10.GL_CULL_FACE );

            // Native device properties are gathered on an AsyncTask thread; the render thread only
            // polls its status.
            mDevicePropertiesInitTask = new DevicePropertiesInitTask();
            mDevicePropertiesInitTask.execute();

            IncrementSystemInitState();
            retValue = SystemInit( gl );
            break;

        case DoDevicePropertiesInit:
            // Example: the task starts on frame 1 and is still running, so frames 1 and 2 return
            // false. Once it has finished, frame 3 completes the rest of init and returns true.
            if( mDevicePropertiesInitTask.getStatus() != AsyncTask.Status.FINISHED )
            {
                // haven't finished yet
                retValue = false;
            }
            else
            {
                mDevicePropertiesInitTask = null;

                IncrementSystemInitState();
                retValue = SystemInit( gl );
            }
            break;

        case FinializeInit:
            // time to create the game and entry point!
            initFileSystem( mContext );

            Log.i( "taltatia.Mortar", "Current Language: " + Locale.getDefault().getLanguage() );
            // Uses the size last stored by onSurfaceChanged, or 40 by 40 if none has arrived yet.
            NativeGameLib.SystemInit( mWidth, mHeight, Locale.getDefault().getLanguage() );
            // The license check is started only after the native system has been set up.
            mActivity.doLicenseCheck();

            // Clear the key events
            mKeyEvents.clear();

            // Key presses queued during setup were just discarded, so the game starts with an
            // empty queue.
            IncrementSystemInitState();
            retValue = SystemInit( gl );
            break;

        case Initialized:
            retValue = true;
            break;

        default:
            // Reachable only if a state is added to the enum without a matching case.
            throw new Error(
                    "Something really bad has happened and our system initialization state is completely busted" );
        }

        return retValue;
    }

    public void GameInit()
    {
        // The flag makes native GameInit run once per GameManager. Both controller managers rescan
        // only after it, so their attach reports reach an initialized game.
        if( !isGameInitialized )
        {
            NativeGameLib.GameInit();
            isGameInitialized = true;

            // Really nasty inter-dependency.  Need to fix.
            if (mActivity.mMogaController != null)
            {
                mActivity.mMogaController.onPostGameInit();
            }

            if (mActivity.mAndroidGameControllerManager != null)
            {
                mActivity.mAndroidGameControllerManager.onPostGameInit();
            }
        }
    }

    public void Render( GL10 gl )
    {
        // Once Initialized, SystemInit returns true at once. While it returns false, nothing is
        // stepped or set up for the frame.
        if( !isFinished && SystemInit( gl ) )
        {
            if( !isGameInitialized )
            {
                GameInit();
            }

            // Culling and depth testing are switched on again every frame, whereas SystemInit left
            // culling disabled.
            gl.glFrontFace( GL10.GL_CCW );
            gl.glEnable( GL10.GL_CULL_FACE );
            gl.glCullFace( GL10.GL_BACK );
            gl.glEnable( GL10.GL_DEPTH_TEST );

            if( !mIsResuming )
            {
                synchronized( mKeyEvents )
                {
                    for( KeyEvent event : mKeyEvents )
                    {
                        // Any action other than ACTION_DOWN is reported as not-pressed.
                        NativeGameLib.keyEvent( event.getKeyCode(), event.getAction() == KeyEvent.ACTION_DOWN,
                                ( event.getFlags() & KeyEvent.FLAG_CANCELED ) != 0, event.getDeviceId() );
                    }

                    // The list is cleared while the lock is still held, so no event can slip in
                    // between delivery and clearing and be lost.
                    mKeyEvents.clear();
                }

                // The quit and restart checks below still run on the same frame that the game
                // ends.
                if( !NativeGameLib.step() )
                {
                    // the game has ended, queue up an activity finish which
                    // will kill this thread
                    mActivity.shutdownApp();
                    isFinished = true;
                }
                if( NativeGameLib.gameRequestedQuit() )
                {
                	// A quit request goes to the provider's exit handling and, unlike a restart,
                	// does not set isFinished.
                	Provider_TalraTor.RequestExit();
                }
                if( NativeGameLib.gameRequestedRestart() )
                {
                    mActivity.restartApp();
                    isFinished = true;
                }
            }
            else
            {
                // Resume steps repeat each frame until onResumeStep returns false; normal stepping
                // starts on the frame after that.
                mIsResuming = NativeGameLib.onResumeStep();
            }
        }
    }

    public void onSurfaceChanged( GL10 gl, int width, int height )
    {
        mWidth = width;
        mHeight = height;

        // if we have already done the initialization, tell native-land
        // that the size has been updated
        if( mSystemInitializeState == InitializationState.Initialized )
        {
            NativeGameLib.SystemInit( width, height, Locale.getDefault().getLanguage() );
        }
    }

    public void onSurfaceCreated( GL10 gl, EGLConfig config )
    {
        // Only a surface created after full initialization counts as a resume; the first surface
        // goes through SystemInit instead.
        if( mSystemInitializeState == InitializationState.Initialized )
        {
            mIsResuming = true;

            // Load and grab the raw pixels from the splash screen (which R.raw doesn't allow us
            //  to access through the extern C jni's
            SplashScreen.RawPixelData rawTexture = new SplashScreen.RawPixelData();
            rawTexture.Load( mContext, R.raw.splash );

            // Now pass it into the game
            NativeGameLib.onResume( rawTexture.Pixels, rawTexture.Width, rawTexture.Height, rawTexture.HasAlpha );

            // Sound state resumes after native code has received the splash pixels.
            SoundStateManager.onResume();
        }
    }

    // ================================================================================
    // Inner Classes
    // ================================================================================

    private static class DevicePropertiesInitTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground( Void... args )
        {
            // Runs on the AsyncTask background thread. The result is null, so the status poll in
            // SystemInit is the only link back to the render thread.
            NativeGameLib.InitDeviceProperties();
            return null;
        }
    }
}
