/*
 * Tests how settings.ini, settings_overload.ini and the shared settings combine. Each test runs on
 * a fresh copy of the data folder with both singletons destroyed. It then writes ini files and
 * reads the settings back through SettingsIni and SettingsShared. SettingsShared is set up before
 * SettingsIni is first read, and values from the ini files then show up in the shared settings.
 */
package com.brilabex.aura.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.settings.SettingsIni.OnBackButtonVal;
import com.brilabex.aura.settings.SettingsShared.KeyName;
import com.brilabex.aura.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** settings.ini, settings_overload.ini and the shared settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The data folder path in use before the test, restored in tearDown.
	 */
	private String dataPath;
	/**
	 * The ini folder inside the test's data folder, where write puts its files.
	 */
	private File ini;

	@Before
	public void setUp() throws Exception {
		dataPath = Utils.getBrilabexDirPath();
		File data = AndroidHost.installDataFolder();
		ini = new File(data, Utils.getIniFilesDir());
		Utils.setBrilabexDirPath(data.getPath());
		// Both singletons cache what they read, so they are destroyed to make each test read the
		// files it writes.
		SettingsIni.destroy();
		SettingsShared.destroy();
	}

	@After
	public void tearDown() {
		SettingsIni.destroy();
		SettingsShared.destroy();
		Utils.setBrilabexDirPath(dataPath);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(ini, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void settingsIniThenOverloadGiveTheSettings() throws Exception {
		// The overload holds a comment line, spaces around an equals sign, a line with no equals
		// sign and a number that doesn't parse; none of these may break the read.
		write("settings_overload.ini", "; local\nonBackBtn = Minimize\nm_bAndroidDebug=true\nno value here\n"
				+ "m_nBluetoothHfpDelay=5000\nm_nStartupErrorTimer=soon\n");
		SettingsShared.initInstance(app);
		SettingsIni settings = SettingsIni.getInstance();

		assertEquals(OnBackButtonVal.Minimize, settings.getOnBackButton());
		// "true" is accepted for a boolean, as well as the 1 used elsewhere.
		assertTrue(settings.getAndroidDebug());
		assertFalse(settings.getForce3DBlit());
		assertFalse(settings.getUseFusedLocationProvider());
		assertEquals(AudioManager.STREAM_MUSIC, settings.getAudioStreamType());
		SettingsShared shared = SettingsShared.getInstance();
		assertEquals(5000, shared.getInt(KeyName.BLUETOOTH_HFP_DELAY));
		// "soon" doesn't parse as a number, so the key reads as -1.
		assertEquals(-1, shared.getInt(KeyName.STARTUP_ERROR_TIMER));
		// Ini values for shared keys are also written to BrilabexPreferences, as strings.
		assertEquals("5000", app.getSharedPreferences("BrilabexPreferences", Context.MODE_PRIVATE)
				.getString("m_nBluetoothHfpDelay", null));
	}

	@Test
	public void missingSettingsIniIsReadOnceItAppears() throws Exception {
		new File(ini, "settings.ini").delete();
		SettingsIni settings = SettingsIni.getInstance();
		// With no settings.ini, the back button defaults to Exit and the fused provider is on.
		assertEquals(OnBackButtonVal.Exit, settings.getOnBackButton());
		assertTrue(settings.getUseFusedLocationProvider());

		write("settings.ini", "onBackBtn=disable\n");
		// The file that was missing is read on the next getInstance, with no destroy needed;
		// "disable" maps to Disabled.
		assertEquals(OnBackButtonVal.Disabled, SettingsIni.getInstance().getOnBackButton());
		write("settings.ini", "onBackBtn=minimize\n"); // read already: no more retries
		assertEquals(OnBackButtonVal.Disabled, SettingsIni.getInstance().getOnBackButton());
	}

	@Test
	public void storedSharedValuesWinUntilSettings2DatIsGone() throws Exception {
		SettingsShared.initInstance(app);
		SettingsShared shared = SettingsShared.getInstance();
		// These are the defaults before anything is stored: FLURRY true, delay 3000 and headset
		// mode 0.
		assertTrue(shared.getBoolean(KeyName.FLURRY));
		assertEquals(3000, shared.getInt(KeyName.BLUETOOTH_HFP_DELAY));
		assertEquals(0, shared.getInt(KeyName.BLUETOOTH_HEADSET_MODE));
		shared.setInt(KeyName.BLUETOOTH_HFP_DELAY, 4500);
		shared.setBoolean(KeyName.FLURRY, false);

		// Next start, the engine's settings2.dat present: stored values beat the ini files.
		write("settings2.dat", "");
		// The headset mode was never stored, so its ini value 2 applies, while the stored 4500
		// beats the ini value 5000.
		write("settings_overload.ini", "m_nBluetoothHfpDelay=5000\nm_nBluetoothHeadsetMode=2\n");
		SettingsShared.initInstance(app);
		SettingsIni.getInstance();
		shared = SettingsShared.getInstance();
		assertEquals(4500, shared.getInt(KeyName.BLUETOOTH_HFP_DELAY));
		assertFalse(shared.getBoolean(KeyName.FLURRY));
		assertEquals(2, shared.getInt(KeyName.BLUETOOTH_HEADSET_MODE));

		// settings2.dat gone: what was stored is dropped, the defaults and ini files count again.
		new File(ini, "settings2.dat").delete();
		// Without this destroy, SettingsIni would keep what it read at the last start. Together
		// with the new initInstance, the missing settings2.dat lets the defaults and the overload
		// apply again.
		SettingsIni.destroy();
		SettingsShared.initInstance(app);
		SettingsIni.getInstance();
		shared = SettingsShared.getInstance();
		// The delay is now 5000 from the overload, no longer the stored 4500.
		assertEquals(5000, shared.getInt(KeyName.BLUETOOTH_HFP_DELAY));
		assertTrue(shared.getBoolean(KeyName.FLURRY));
	}
}
