package com.garsarel.stub;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * STAND-IN for the device's microphone (robolectric.properties puts it in place of
 * Robolectric's recorder): while the user has not allowed the app to record, a recorder fails
 * as it takes the microphone, as a device's does.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

	/** Whether the user allows the app to record; a test that refuses it allows it again at its end. */
	public static boolean allowed = true;

	@Implementation
	@Override
	protected void setAudioSource(int audioSource) {
		if (!allowed) throw new RuntimeException("setAudioSource failed.");
		super.setAudioSource(audioSource);
	}
}
