/*
 * Reads and clears the engine's call log through a native method, touching NativeGameLib in its
 * static initialiser first.
 */
package com.taltatia.mortar;

/** The calls the engine stand-in (stubs/native/mortargame.c) has recorded, one a line; taking them clears them. */
final class EngineCalls
{
	static
	{
		NativeGameLib.GetSyncObj();
	}

	static native String take();
}
