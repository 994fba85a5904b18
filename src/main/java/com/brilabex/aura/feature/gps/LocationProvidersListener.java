/*
 * Takes fixes from the network, GPS and fused providers, GNSS satellite status, and orientation
 * and accelerometer events, and passes each one to BrilabexMain when that instance exists. A
 * network fix starts a Handler runnable that resends the last network position every second until
 * any non-network fix arrives and cancels it. Once a GPS fix has been seen, fused fixes are no
 * longer forwarded and only record their time; later GPS fixes then carry that time in place of
 * their own. All callbacks guard access to the Logger with mLoggerLock, and each logged provider
 * fix arms one compass record for the next orientation event.
 */
package com.brilabex.aura.feature.gps;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.location.GnssStatusCompat;

import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.LocationInfo;
import com.brilabex.aura.clazz.SatelliteInfo;
import com.brilabex.aura.clazz.SatelliteInfoArray;

/**
 * One listener for platform location and GPS status callbacks, sensor events and Play services
 * fused fixes. It forwards everything to BrilabexMain and records it while a Logger is set.
 */
class LocationProvidersListener implements LocationListener,
		GpsStatus.Listener,
		SensorEventListener,
		com.google.android.gms.location.LocationListener {

	/**
	 * This is both the resend period in milliseconds and the amount added to the stored network
	 * fix's time on each tick.
	 */
	private static final long TIMER_LOCATION = 1000;
	/**
	 * When no satellite report has arrived for more than 5000 ms, each network tick also sends an
	 * array holding a single empty SatelliteInfo.
	 */
	private static final long TIMER_TIMEOUT = 5000;
	static final String FUSED_LOCATION_PROVIDER = "fused";

	public LocationManager mLocationManager = null;

	/**
	 * Set to true by any non-network fix or by a GPS AVAILABLE status, and never set back to false
	 * here. The network runnable returns without rescheduling once this is true.
	 */
	private boolean m_bHasGps = false;
	private long m_lLastNetTime;
	private long m_lLastTimeSat;
	private Location m_locLastPos = null;

	private Runnable mRunTimer = null;
	private Handler mHandler;

	private boolean m_bFusedEnabled = false;
	private boolean m_bGpsEnabled = false;

	private Logger mLogger = null;
	private boolean mLogCompass = false;

	private final Object mLoggerLock = new Object();

	/**
	 * Time of the latest fused fix, or 0 until the first one arrives.
	 */
	private long mLastTime = 0;

	/**
	 * Registered through LocationManagerCompat in place of this GpsStatus.Listener: the GpsStatus
	 * API throws UnsupportedOperationException on Android 12+ for apps targeting 31 or higher, and
	 * Robolectric's location shadow refuses GpsStatus listeners on API 31+ whatever the target.
	 */
	final GnssStatusCompat.Callback mGnssStatusCallback = new GnssStatusCompat.Callback() {
		@Override
		public void onStarted() {
			onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
		}

		@Override
		public void onSatelliteStatusChanged(@NonNull GnssStatusCompat status) {
			// Stored before dispatching because onGpsStatusChanged reads the satellites from this
			// field, not from a parameter.
			mGnssStatus = status;
			onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	};
	private GnssStatusCompat mGnssStatus;

	private LocationProvidersListener() {
	}

	public LocationProvidersListener(LocationManager locationManager, Handler handler) {
		mLocationManager = locationManager;
		mHandler = handler;
	}

	/**
	 * Only the first call creates a file. Later calls made while logging keep the current Logger
	 * and ignore the folder.
	 */
	void startLogging(String folder) {
		synchronized (mLoggerLock) {
			if(mLogger == null) {
				mLogger = new Logger(folder);
			}
		}
	}

	/**
	 * Dropping the Logger ends logging, and the next startLogging opens a new timestamped file.
	 */
	void stopLogging() {
		synchronized (mLoggerLock) {
			mLogger = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (!BrilabexMain.exists())
			return;
		if (location == null)
			return;

		final String provider;

		provider = location.getProvider();

		if (provider.compareToIgnoreCase(LocationManager.NETWORK_PROVIDER) == 0) {
			m_locLastPos = location;
			m_lLastNetTime = System.currentTimeMillis();
			// Created only once; the null check stops a second loop from starting while one is
			// already scheduled.
			if (!m_bHasGps && mRunTimer == null) {
				mRunTimer = new Runnable() {
					@Override
					public void run() {
						if (m_bHasGps) {
							return;
						}

						try {
							// Only a network fix younger than 60 000 ms is resent. An older one
							// keeps the loop alive but sends nothing.
							if ((System.currentTimeMillis() - m_lLastNetTime) < 1 * 60 * 1000) {
								LocationInfo locInfo = new LocationInfo(m_locLastPos);
								BrilabexMain.getInstance().GpsSetData(locInfo);
								if (((System.currentTimeMillis() - m_lLastTimeSat) > TIMER_TIMEOUT)) {
									BrilabexMain.getInstance()
											.GpsSetSatellites(
													new SatelliteInfoArray(new SatelliteInfo()));
								}
							}

							// Moving the time forward by one second per tick gives each resend a
							// fresh timestamp. This changes the Location object received in
							// onLocationChanged, which a newer network fix then replaces. An
							// exception here is logged and the loop is not rescheduled.
							m_locLastPos.setTime(m_locLastPos.getTime() + TIMER_LOCATION);
							mHandler.postDelayed(this, TIMER_LOCATION);
						} catch (Exception e) {
							BrilabexApplication.logException(e);
						}
					}
				};
				// Runs the first tick straight away; later ticks come from postDelayed on
				// mHandler.
				mRunTimer.run();
			}
		} else {
			boolean bIsGps = location.getProvider().compareTo(LocationManager.GPS_PROVIDER) == 0;
			boolean bIsFused = location.getProvider().compareTo(FUSED_LOCATION_PROVIDER) == 0;

			if (bIsGps) {
				m_bGpsEnabled = true;
			}

			if (bIsFused) {
				m_bFusedEnabled = true;
			}
			// Any real provider fix stops the network resend loop.
			if (mHandler != null && mRunTimer != null) {
				mHandler.removeCallbacks(mRunTimer);
				mRunTimer = null;
			}

			m_bHasGps = true;
			try {

				LocationInfo locInfo = new LocationInfo(location);
				// A GPS fix is always forwarded. A fused fix is forwarded only until the first GPS
				// fix sets m_bGpsEnabled.
				if (bIsGps || !m_bGpsEnabled) {
					// gps location takes the last fused timestamp when fused provider is enabled
					if (bIsGps && m_bFusedEnabled && mLastTime != 0) {
						// For example, with a fused fix at time T and then a GPS fix, the GPS data
						// is sent stamped T.
						locInfo.lTime = mLastTime;
					}
					BrilabexMain.getInstance().GpsSetData(locInfo);
				}

				// Recorded after forwarding, so a fused fix never receives its own time through
				// the branch above.
				if (bIsFused) {
					mLastTime = locInfo.lTime;
				}

				synchronized (mLoggerLock) {
					if(mLogger != null) {
						mLogger.logProvider(provider, locInfo);
						// Arms exactly one compass record, which the next orientation event writes
						// and disarms.
						mLogCompass = true;
					}
				}
			} catch (Exception e) {
				BrilabexApplication.logException(e);
			}
		}
	}

	/**
	 * Reports status 0 for whichever provider is disabled, not only GPS; onProviderEnabled reports
	 * 1 in the same way.
	 */
	public void onProviderDisabled(String provider) {
		if (BrilabexMain.exists()) {
			BrilabexMain.getInstance().GpsSetStatus(0);
		}
	}

	public void onProviderEnabled(String provider) {
		if (BrilabexMain.exists()) {
			BrilabexMain.getInstance().GpsSetStatus(1);
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (!BrilabexMain.exists())
			return;

		if (provider == null) {
			return;
		}

		try {
			// Only GPS statuses are used: OUT_OF_SERVICE maps to 0, TEMPORARILY_UNAVAILABLE to 1
			// and AVAILABLE to 2. AVAILABLE also sets m_bHasGps, so the network loop stops at its
			// next tick.
			if (provider.compareToIgnoreCase(LocationManager.GPS_PROVIDER) == 0) {
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					BrilabexMain.getInstance().GpsSetStatus(0);
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					BrilabexMain.getInstance().GpsSetStatus(1);
					break;
				case LocationProvider.AVAILABLE:
					BrilabexMain.getInstance().GpsSetStatus(2);
					m_bHasGps = true;
					break;
				}
			}
		} catch (Exception e) {
			BrilabexApplication.logException(e);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// GpsStatus.Listener PART
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public void onGpsStatusChanged(int event) {
		if (!BrilabexMain.exists())
			return;

		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			// A local copy, so the loop works on one snapshot even if a new report replaces the
			// field in the meantime.
			GnssStatusCompat localGpsStatus = mGnssStatus;

			if (localGpsStatus != null) {
				SatelliteInfoArray arrInfo = new SatelliteInfoArray();
				int nSatCntStrenght = 0;
				int nSatInUse = 0;

				for (int i = 0; i < localGpsStatus.getSatelliteCount(); i++) {
					SatelliteInfo infoSat = new SatelliteInfo(localGpsStatus, i);
					// Updated only when at least one satellite is listed. A run of reports with
					// zero satellites therefore lets the network loop's 5000 ms timeout send the
					// empty array.
					m_lLastTimeSat = System.currentTimeMillis();
					arrInfo.add(infoSat);
					if (infoSat.fStrength > 0.f) {
						nSatCntStrenght++;
					}

					if (infoSat.nInUse == 1)
						nSatInUse++;
				}

				synchronized (mLoggerLock) {
					if (mLogger != null) {
						mLogger.logSatellites(nSatCntStrenght, nSatInUse);
					}
				}

				// The counts are logged before the full array is forwarded.
				BrilabexMain.getInstance().GpsSetSatellites(arrInfo);
			}
		}

		// The GNSS started event reports status 1, the same value as a provider being enabled.
		if (event == GpsStatus.GPS_EVENT_STARTED) {
			BrilabexMain.getInstance().GpsSetStatus(1);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			if (BrilabexMain.exists()) {
				BrilabexMain.getInstance().GpsSetCompassHeading(event.values[0], event.accuracy);
			}

			synchronized (mLoggerLock) {
				// Writes at most one compass line for each logged provider fix, not one per sensor
				// event.
				if(mLogCompass && mLogger != null) {
					mLogger.logCompass(event.values[0], event.accuracy);
					mLogCompass = false;
				}
			}
		}

		// get accelerometer data and set them to native
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (!BrilabexMain.exists()) {
				return;
			}

			// Dividing by -9.81 gives readings in units of g with the sign flipped: a device lying
			// face up reads about 9.81 on z, which is sent as about -1.0.
			final float rawNorm = -9.81f;

			float[] values = event.values;
			BrilabexMain.getInstance().AccSetData(
					values[0] / rawNorm, values[1] / rawNorm, values[2] / rawNorm);
		}
	}
}
