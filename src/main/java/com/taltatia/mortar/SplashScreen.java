/*
 * Loads the image into an ARGB int array once, in the constructor. Each Render lazily builds the
 * aspect-fitting quad, the texture and, for GLES 2, a shader program, then draws a textured strip.
 * The caller sets the screen size first and polls HasFinished, whose clock starts at the first
 * Render. ReleaseResources drops the GL objects so the next Render rebuilds them.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the splash image (a raw resource) on the GL thread until the game is initialised, for at
 * least MIN_DISPLAY_MS, with the GLES version the native library reports. Its pixels also become
 * the engine's startup texture.
 */
public class SplashScreen
{
	/**
	 * Measured with uptimeMillis, so time in deep sleep does not count.
	 */
	private static final long MIN_DISPLAY_MS = 2000;

	private static final String VERTEX_SHADER =
		"attribute vec2 aPos; attribute vec2 aTex; varying vec2 vTex;"
		+ "void main() { gl_Position = vec4(aPos, 0.0, 1.0); vTex = aTex; }";
	private static final String FRAGMENT_SHADER =
		"precision mediump float; uniform sampler2D uTex; varying vec2 vTex;"
		+ "void main() { gl_FragColor = texture2D(uTex, vTex); }";

	private final RawPixelData mData = new RawPixelData();
	/**
	 * Texture coordinates in strip order bottom-left, bottom-right, top-left, top-right, with v =
	 * 1 at the bottom because bitmap rows start at the top.
	 */
	private final FloatBuffer mTexCoords = MakeBuffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });
	private FloatBuffer mVertices = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mTextureId = 0;
	private int mProgram = 0;
	/**
	 * -1 until the first frame; HasFinished stays false until then.
	 */
	private long mFirstRenderTime = -1;

	/** The decoded pixels of an image resource, as ARGB ints, row by row. */
	public static class RawPixelData
	{
		public int[] Pixels = null;
		public int Width = 0;
		public int Height = 0;
		public boolean HasAlpha = false;

		public void Load(Context context, int rawId)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Keeps the image at its pixel size instead of scaling it for screen density.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			InputStream in = context.getResources().openRawResource(rawId);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}

			Width = bitmap.getWidth();
			Height = bitmap.getHeight();
			HasAlpha = bitmap.hasAlpha();
			// One int per pixel, row-major with stride Width; e.g. a 640x480 image takes 307200
			// ints.
			Pixels = new int[Width * Height];
			bitmap.getPixels(Pixels, 0, Width, 0, 0, Width, Height);
			// The Bitmap is freed at once; only the int array is kept.
			bitmap.recycle();
		}
	}

	public SplashScreen(Context context, int rawId)
	{
		mData.Load(context, rawId);
	}

	public void SetScreenSize(int width, int height)
	{
		mScreenWidth = width;
		mScreenHeight = height;
		// Clearing the quad makes the next Render recompute it for the new aspect.
		mVertices = null;
	}

	/** True once the splash has been shown for its minimum time. */
	public boolean HasFinished()
	{
		return mFirstRenderTime >= 0 && SystemClock.uptimeMillis() - mFirstRenderTime >= MIN_DISPLAY_MS;
	}

	/** Hands the splash pixels to the engine, which shows them while the game loads. */
	public void SetStartupTexture()
	{
		NativeGameLib.SetStartupTexture(mData.Pixels, mData.Width, mData.Height, false);
	}

	public void Render(GL10 gl)
	{
		if (mFirstRenderTime < 0)
		{
			mFirstRenderTime = SystemClock.uptimeMillis();
		}
		if (mVertices == null)
		{
			mVertices = MakeBuffer(FitQuad());
		}
		boolean gles2 = NativeGameLib.GLESVersion() >= 2;
		// A zero id means no GL objects yet, on the first frame or after ReleaseResources; the
		// program is built only for GLES 2.
		if (mTextureId == 0)
		{
			mTextureId = UploadTexture(gl);
			if (gles2)
			{
				mProgram = CreateProgram();
			}
		}

		// Opaque black fills the bars left around the fitted quad.
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (gles2)
		{
			GLES20.glUseProgram(mProgram);
			int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
			int tex = GLES20.glGetAttribLocation(mProgram, "aTex");
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
			// The sampler reads texture unit 0, the unit bound just above.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTex"), 0);
			GLES20.glEnableVertexAttribArray(pos);
			GLES20.glEnableVertexAttribArray(tex);
			GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, mVertices);
			GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDisableVertexAttribArray(pos);
			GLES20.glDisableVertexAttribArray(tex);
		}
		else
		{
			// Identity matrices, so the fixed-function path takes the quad coordinates directly as
			// clip space.
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// Client states and texturing are switched off again so later drawing does not inherit
			// them.
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	/** Frees the GL objects; the next Render creates them again (the surface may be new). */
	public void ReleaseResources(GL10 gl)
	{
		// Texture deletion is skipped without a GL object, but the id is still reset below.
		if (mTextureId != 0 && gl != null)
		{
			gl.glDeleteTextures(1, new int[] { mTextureId }, 0);
		}
		if (mProgram != 0)
		{
			GLES20.glDeleteProgram(mProgram);
		}
		mTextureId = 0;
		mProgram = 0;
	}

	/** The largest quad, in clip space, that shows the whole image without stretching it. */
	private float[] FitQuad()
	{
		float sx = 1f, sy = 1f;
		if (mScreenWidth > 0 && mScreenHeight > 0 && mData.Width > 0 && mData.Height > 0)
		{
			float screenAspect = (float) mScreenWidth / mScreenHeight;
			float imageAspect = (float) mData.Width / mData.Height;
			// A wider image keeps full width and shrinks height; e.g. 16:9 on a 4:3 screen gives
			// sy = 1.333 / 1.778 = 0.75. Otherwise it keeps full height and shrinks width.
			if (imageAspect > screenAspect)
				sy = screenAspect / imageAspect;
			else
				sx = imageAspect / screenAspect;
		}
		// Corners in strip order matching mTexCoords; with no sizes known the quad fills the
		// screen.
		return new float[] { -sx, -sy, sx, -sy, -sx, sy, sx, sy };
	}

	private int UploadTexture(GL10 gl)
	{
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		// Linear filtering with no mipmaps, and clamping so the edges do not wrap.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// A temporary Bitmap is rebuilt from the stored pixels, uploaded in its own format, then
		// freed.
		Bitmap bitmap = Bitmap.createBitmap(mData.Pixels, mData.Width, mData.Height, Bitmap.Config.ARGB_8888);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return ids[0];
	}

	private static int CreateProgram()
	{
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, CompileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, CompileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		return program;
	}

	private static int CompileShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static FloatBuffer MakeBuffer(float[] values)
	{
		// Direct buffer in native byte order, since GL pointer calls read it in place; 4 bytes per
		// float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinds to 0 so GL reads from the first value.
		buffer.put(values).position(0);
		return buffer;
	}
}
