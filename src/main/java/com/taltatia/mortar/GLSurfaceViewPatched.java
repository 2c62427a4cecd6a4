/*
 * All state shared between the UI thread and GLThread lives in the thread object and is guarded by
 * its monitor. UI calls set fields and notifyAll, and the render loop waits until it has an event
 * or a usable surface. setRenderer must run before any other call, since every forwarding method
 * dereferences the thread. Surface loss is synchronous: surfaceDestroyed blocks until the loop has
 * released the EGL surface. The display and context live as long as the thread and are freed when
 * its loop ends.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface view MortarGameViewPatched runs on (MortarGameView.Construct picks it below SDK
 * 16): a SurfaceView with its own GL thread that sets up EGL with the given client version and
 * config chooser, then calls the renderer continuously while the surface exists and the view is
 * not paused. Events queued with queueEvent run on that thread before the next frame.
 */
public class GLSurfaceViewPatched extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * EGL attribute key for the context client version, which EGL10 itself does not define.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/**
	 * 1 means a GLES 1.x context, created with no attribute list.
	 */
	private int mClientVersion = 1;
	private GLSurfaceView.EGLConfigChooser mConfigChooser = null;
	private GLThread mThread = null;

	public GLSurfaceViewPatched(Context context)
	{
		super(context);
		getHolder().addCallback(this);
	}

	public void setEGLContextClientVersion(int version)
	{
		mClientVersion = version;
	}

	public void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser chooser)
	{
		mConfigChooser = chooser;
	}

	/** Starts the GL thread; set the client version and config chooser first. */
	public void setRenderer(GLSurfaceView.Renderer renderer)
	{
		// The thread starts right away and idles until an event is queued or a surface with a
		// nonzero width arrives.
		mThread = new GLThread(renderer);
		mThread.start();
	}

	public void queueEvent(Runnable r)
	{
		// The runnable runs on the GL thread before any further frame, even while paused or
		// without a surface; if the surface was dropped, no context is current while it runs.
		mThread.queue(r);
	}

	public void onPause()
	{
		mThread.setPaused(true);
	}

	public void onResume()
	{
		mThread.setPaused(false);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// Only records the holder; the EGL window surface is created lazily on the next frame.
		mThread.setSurface(holder, true);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// Marks the size as changed so the next frame calls onSurfaceChanged with it.
		mThread.setSize(w, h);
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Blocks the UI thread until the GL thread has released the EGL surface for this holder.
		mThread.setSurface(holder, false);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Ends the loop; the GL thread tears down EGL itself, and this call does not wait for
		// that.
		mThread.exit();
		super.onDetachedFromWindow();
	}

	private class GLThread extends Thread
	{
		private final GLSurfaceView.Renderer mRenderer;
		/**
		 * FIFO queue; remove(0) takes the oldest event first.
		 */
		private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();
		private SurfaceHolder mHolder = null;
		private boolean mHasSurface = false;
		private boolean mPaused = false;
		private boolean mExit = false;
		private boolean mSizeChanged = false;
		/**
		 * True while a frame is drawn outside the lock, so setSurface keeps waiting until it ends.
		 */
		private boolean mRendering = false;
		private int mWidth = 0;
		private int mHeight = 0;

		private EGL10 mEgl;
		private EGLDisplay mDisplay = null;
		private EGLConfig mConfig;
		private EGLContext mContext = null;
		private EGLSurface mSurface = null;

		GLThread(GLSurfaceView.Renderer renderer)
		{
			super("GLThreadPatched");
			mRenderer = renderer;
		}

		synchronized void queue(Runnable r)
		{
			mEvents.add(r);
			notifyAll();
		}

		synchronized void setPaused(boolean paused)
		{
			mPaused = paused;
			notifyAll();
		}

		synchronized void setSurface(SurfaceHolder holder, boolean has)
		{
			mHolder = holder;
			mHasSurface = has;
			notifyAll();
			// Only on loss: waits while a frame is in flight or a surface still exists, and exit
			// ends the wait because the loop tears down in finally. An interrupt restores the flag
			// and returns without waiting further.
			while (!has && !mExit && (mRendering || mSurface != null))
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		synchronized void setSize(int w, int h)
		{
			mWidth = w;
			mHeight = h;
			mSizeChanged = true;
			notifyAll();
		}

		synchronized void exit()
		{
			mExit = true;
			notifyAll();
		}

		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					Runnable event = null;
					boolean sizeChanged;
					int w, h;
					SurfaceHolder holder;
					synchronized (this)
					{
						mRendering = false;
						// Idles while there is nothing to do; each pass drops the EGL surface and
						// wakes a waiting setSurface. Width 0 covers the gap between
						// surfaceCreated and the first surfaceChanged.
						while (!mExit && mEvents.isEmpty() && (mPaused || !mHasSurface || mWidth <= 0))
						{
							DestroySurface();
							notifyAll();
							wait();
						}
						// Exit wins over queued events, which are then dropped.
						if (mExit)
							break;
						if (!mEvents.isEmpty())
							event = mEvents.remove(0);
						// Only a frame sets mRendering; an event leaves it false.
						mRendering = event == null;
						// The flag is consumed under the lock, so a resize that arrives during a
						// frame is seen on the next one.
						sizeChanged = mSizeChanged;
						mSizeChanged = false;
						w = mWidth;
						h = mHeight;
						holder = mHolder;
					}
					if (event != null)
					{
						event.run();
						// Each event takes one pass, so every queued event runs before the next
						// frame.
						continue;
					}
					// A new EGL surface also triggers onSurfaceChanged, so the renderer gets the
					// size after every surface loss.
					boolean newSurface = mSurface == null;
					GL10 gl = (GL10) MakeCurrent(holder);
					if (sizeChanged || newSurface)
						mRenderer.onSurfaceChanged(gl, w, h);
					mRenderer.onDrawFrame(gl);
					mEgl.eglSwapBuffers(mDisplay, mSurface);
				}
			}
			catch (InterruptedException e)
			{
			}
			finally
			{
				// Runs on every exit from the loop, including a renderer exception, freeing
				// surface, context and display in that order.
				DestroySurface();
				if (mContext != null)
					mEgl.eglDestroyContext(mDisplay, mContext);
				if (mDisplay != null)
					mEgl.eglTerminate(mDisplay);
			}
		}

		/** Creates the display and context once, and a window surface when there is none. */
		private javax.microedition.khronos.opengles.GL MakeCurrent(SurfaceHolder holder)
		{
			// First frame only; the config chooser must be set by now, as it is called without a
			// null check.
			if (mDisplay == null)
			{
				mEgl = (EGL10) EGLContext.getEGL();
				mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				mEgl.eglInitialize(mDisplay, new int[2]);
				mConfig = mConfigChooser.chooseConfig(mEgl, mDisplay);
				// E.g. version 2 passes {0x3098, 2, EGL_NONE}; version 1 passes null and gets the
				// default context.
				int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, mClientVersion, EGL10.EGL_NONE };
				mContext = mEgl.eglCreateContext(mDisplay, mConfig, EGL10.EGL_NO_CONTEXT, mClientVersion > 1 ? attribs : null);
			}
			boolean created = false;
			if (mSurface == null)
			{
				mSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, holder, null);
				created = true;
			}
			// Made current on every frame, since idling may have released it.
			mEgl.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
			if (created)
			{
				// Called for every new window surface, not only the first, once it is current.
				mRenderer.onSurfaceCreated((GL10) mContext.getGL(), mConfig);
			}
			return mContext.getGL();
		}

		private void DestroySurface()
		{
			if (mSurface != null)
			{
				// Unbinds before destroying so the surface is not current when freed; afterwards
				// no context is current either.
				mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				mEgl.eglDestroySurface(mDisplay, mSurface);
				mSurface = null;
			}
		}
	}
}
