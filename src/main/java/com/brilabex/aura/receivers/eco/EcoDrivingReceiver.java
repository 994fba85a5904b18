/*
 * Receives eco-driving broadcasts and merges their extras into one EcoDriving object kept for the
 * life of this receiver instance, then hands that object to BrilabexMain. Each extra that is
 * absent keeps the stored value, so a broadcast may carry only the fields that changed. Nothing
 * happens unless the action matches, BrilabexMain exists and the intent carries extras.
 */
package com.brilabex.aura.receivers.eco;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brilabex.aura.BrilabexMain;

public class EcoDrivingReceiver extends BroadcastReceiver {

	public final static String ECO_DRIVE_KEY = "ecoDriveKey";

	// Extrakey values
	public final static String ECO_SCORE = "ecoScore";
	public final static String DRIVE_RANGE = "driveRange";
	public final static String REFUEL = "refuel";
	public final static String FUEL_CONSUM_EU = "fuelConsumptionEu";
	public final static String FUEL_CONSUM_US = "fuelConsumptionUs";
	public final static String NOTIFICATION = "notification";
	public final static String ERROR = "error";
    public final static String CURRENT_SPEED = "currentSpeed";

    /**
     * Created once per receiver instance and reused for every broadcast, so state builds up across
     * broadcasts. The same object is passed to SetEcoDriving each time.
     */
    public final EcoDriving ecoDriving;

    {
        ecoDriving = new EcoDriving();
    }

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action.equals("com.brilabex.intent.action.ECO_DRIVING")) {
            if(BrilabexMain.exists()) {
				Bundle extras = intent.getExtras();
                if (extras != null) {
					// The current stored values serve as defaults. A broadcast carrying only
					// ecoScore=80 updates the score and leaves range, fuel figures, speed and the
					// rest unchanged.
					int ecoScore = extras.getInt(ECO_SCORE, ecoDriving.getEcoScore());
                    int driveRange = extras.getInt(DRIVE_RANGE, ecoDriving.getDriveRange());
                    boolean refuel = extras.getBoolean(REFUEL, ecoDriving.isRefuel());
                    float fuelConsumEu = extras.getFloat(FUEL_CONSUM_EU, ecoDriving.getFuelConsumEu());
                    float fuelConsumUs = extras.getFloat(FUEL_CONSUM_US, ecoDriving.getFuelConsumUs());
					// Bundle string lookups have no default parameter here, so a null check
					// supplies the stored notification when the key is absent.
					String notification = extras.getString(NOTIFICATION);
                    if (notification == null) {
                        notification = ecoDriving.getNotification();
					}
					String error = extras.getString(ERROR);
					if (error == null) {
                        error = ecoDriving.getError();
					}
                    int currentSpeed = extras.getInt(CURRENT_SPEED, ecoDriving.getCurrentSpeed());

					// setEcoScore ignores values outside 1..100, so an out-of-range ecoScore extra
					// keeps the previous score.
					ecoDriving.setEcoScore(ecoScore);
					ecoDriving.setDriveRange(driveRange);
					ecoDriving.setRefuel(refuel);
					ecoDriving.setFuelConsumEu(fuelConsumEu);
					ecoDriving.setFuelConsumUs(fuelConsumUs);
					ecoDriving.setNotification(notification);
					ecoDriving.setError(error);
					ecoDriving.setCurrentSpeed(currentSpeed);
                    // Existence is checked again just before handing the object over, even though
                    // the outer block already checked it.
                    if (BrilabexMain.exists()) {
                        BrilabexMain.getInstance().SetEcoDriving(ecoDriving);
                    }
				}
			}
		}
	}
}
