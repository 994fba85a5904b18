/*
 * Tests a host's subclass of the Bluetooth headset helper. They feed it ACL device and SCO audio
 * broadcasts, then check the callbacks it reports, the audio mode it sets and the method it picks
 * per device. Each broadcast is followed by draining the main looper, which delivers it to the
 * helper's receivers. The helper must be started before the audio states count, and stopped to
 * restore the normal mode. A quick SCO drop after start is remembered for the device. A later
 * helper for the same device then picks voice recognition instead of waiting for HFP.
 */
package com.brilabex.aura.feature.sound.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A host's BluetoothHeadsetUtils subclass and the per-device modes. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHeadsetUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Used to check the audio mode the helper switches on start and back on stop.
	 */
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private BluetoothAdapter adapter;
	private BluetoothDevice headset;

	/** The host's helper, as a host writes it: it notes what it is told. */
	static class HostHeadset extends BluetoothHeadsetUtils {
		final List<String> events = new ArrayList<>();

		HostHeadset(Context context) {
			// The helper is given a main-looper handler, so its delayed work runs only when a test
			// drains or advances that looper.
			super(context, new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onHeadsetConnected() { events.add("headset connected"); }

		@Override
		public void onScoAudioConnected() { events.add("audio connected"); }

		@Override
		public void onScoAudioDisconnected() { events.add("audio disconnected"); }

		@Override
		public void onHeadsetDisconnected() { events.add("headset disconnected"); }
	}

	@Before
	public void setUp() {
		// Both Bluetooth permissions are granted before the adapter and the helper are used.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
		adapter = BluetoothAdapter.getDefaultAdapter();
		headset = adapter.getRemoteDevice("00:11:22:33:44:55");
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent acl(String action) {
		// Every ACL intent names the same headset, the device whose method the helper remembers.
		return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, headset);
	}

	private static Intent sco(int state) {
		return new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state);
	}

	@Test
	public void scoMethodReportsHeadsetAndAudioEvents() {
		HostHeadset host = new HostHeadset(app);
		// ACL connect before start. The device then reads as connected, start succeeds by waiting
		// for HFP, and the mode becomes MODE_IN_CALL.
		send(acl(BluetoothDevice.ACTION_ACL_CONNECTED));
		assertTrue(host.isDeviceConnected());
		assertTrue(host.start());
		assertTrue(host.shouldWaitForHfp());
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

		send(sco(AudioManager.SCO_AUDIO_STATE_CONNECTED));
		// A second passes after the SCO connect, so the following disconnect is not the quick drop
		// of the third test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		send(sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
		send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		host.stop();

		assertEquals(Arrays.asList("headset connected", "audio connected", "audio disconnected", "headset disconnected"),
				host.events);
		// stop returns the mode to MODE_NORMAL.
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(host.isDeviceConnected());

		// The host is done with its helper: no receiver of it stays.
		host.release();
		// Matching by name prefix also covers the helper's nested and anonymous receiver classes.
		for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(registered.broadcastReceiver.getClass().getName().startsWith(BluetoothHeadsetUtils.class.getName()));
		}
	}

	@Test
	public void scoStateAlreadyKnownAtStartIsNoDrop() {
		app.sendStickyBroadcast(sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED)); // no SCO link before the start
		// The sticky DISCONNECTED state reaches the helper when it registers, yet the second
		// helper still waits for HFP, so it was not counted as a drop.
		HostHeadset first = new HostHeadset(app);
		send(acl(BluetoothDevice.ACTION_ACL_CONNECTED));
		assertTrue(first.start());
		first.stop();

		HostHeadset second = new HostHeadset(app);
		send(acl(BluetoothDevice.ACTION_ACL_CONNECTED));
		assertTrue(second.start());
		assertTrue(second.shouldWaitForHfp());
		second.stop();
	}

	@Test
	public void quickScoDropMovesTheDeviceToVoiceRecognitionForGood() {
		HostHeadset first = new HostHeadset(app);
		// Started before the ACL connect; the SCO disconnect right after the start is the quick
		// drop that marks this device.
		assertTrue(first.start());
		send(acl(BluetoothDevice.ACTION_ACL_CONNECTED));
		send(sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED)); // dropped within 400 ms of the start
		first.stop();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

		// Later (a new helper, as after a restart) the same device gets the voice recognition method.
		HostHeadset second = new HostHeadset(app);
		send(acl(BluetoothDevice.ACTION_ACL_CONNECTED));
		// A headset proxy listing the device as connected, so the voice recognition path can reach
		// it.
		BluetoothHeadset profile = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(profile).addConnectedDevice(headset);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, profile);
		assertTrue(second.start());
		// false: the device now uses voice recognition, not the HFP wait.
		assertFalse(second.shouldWaitForHfp());
		shadowOf(Looper.getMainLooper()).idle(); // the retry asks the headset for voice recognition
		second.stop();

		// The first helper reported nothing: neither a headset nor an audio event reached the
		// host.
		assertEquals(Arrays.asList(), first.events);
		assertEquals(Arrays.asList("headset connected", "audio connected"), second.events);
		// stop closes the headset profile proxy it opened.
		assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.HEADSET));
	}
}
