/*
 * Streams 16-bit stereo PCM to the music stream. Create makes an instance, Init opens and starts
 * the track, and WriteData pushes samples. Init must run before WriteData, since m_track is only
 * set there.
 */
package com.taltatia.mortar;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class MortarAudioMixerOut {
	private AudioTrack m_track;
	private int m_bufferSizeInBytes;
	
	static int GetNativeSampleRate() {
		int rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);		
		return rate;
	}
	
	int Init(int frequency) {

		int channelMask = AudioFormat.CHANNEL_OUT_STEREO;
		int encodingFormat = AudioFormat.ENCODING_PCM_16BIT;
		// Smallest buffer the platform allows for this rate, channel mask and encoding.
		m_bufferSizeInBytes = AudioTrack.getMinBufferSize(frequency, channelMask, encodingFormat);
		Log.e("taltatia.mortar", "m_bufferSizeInBytes: " + m_bufferSizeInBytes);

		m_track = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, 
				channelMask, encodingFormat, 
				m_bufferSizeInBytes, AudioTrack.MODE_STREAM);
		m_track.play();

		// The requested rate is returned unchanged, not checked against the device.
		return frequency;
	}

	public void WriteData(byte[] data){
		m_track.write(data, 0, data.length);
	}

	public void WriteData(short[] data){
		m_track.write(data, 0, data.length);
	}

	public static MortarAudioMixerOut Create() {
		MortarAudioMixerOut ret = new MortarAudioMixerOut();
		return ret;
	}

}
