/*
 * Holds the latest eco-driving readings (score, range, refuel flag, two fuel consumption figures,
 * notification, error, speed) and makes them Parcelable. Every field is written as one
 * eight-element string array and parsed back field by field in the same order. Number fields go
 * through text, and Float.toString output parses back to the same float.
 */
package com.brilabex.aura.receivers.eco;

import android.os.Parcel;
import android.os.Parcelable;

public class EcoDriving implements Parcelable {

	// statuses
	private int ecoScore = 0;
	private int driveRange = 0;
	private boolean refuel = false;
	private float fuelConsumEu = 0;
	private float fuelConsumUs = 0;
	private String notification = "";
	private String error = "";
	private int currentSpeed = 0;


	public EcoDriving() {
	}

	/**
	 * Reads the array written by writeToParcel. Index i must hold the same field in both methods,
	 * or the parse calls will read the wrong value or throw.
	 */
	public EcoDriving(Parcel in) {
		String[] data = new String[8];

		in.readStringArray(data);
		ecoScore = Integer.parseInt(data[0]);
		driveRange = Integer.parseInt(data[1]);
		refuel = Boolean.parseBoolean(data[2]);
		fuelConsumEu = Float.parseFloat(data[3]);
		fuelConsumUs = Float.parseFloat(data[4]);
		notification = data[5];
		error = data[6];
		currentSpeed = Integer.parseInt(data[7]);
	}

	/**
	 * @return the ecoScore <br>
	 *         rate betwen 0-100
	 */
	public int getEcoScore() {
		return ecoScore;
	}

	/**
	 * @param ecoScore the ecoScore to set
	 *            <br>
	 *            rate betwen 1-100, other values are ignored
	 */
	public void setEcoScore(int ecoScore) {
		// Because values outside 1..100 leave the field as it was, a fresh object keeps its
		// initial 0 until a valid score is set.
		if (ecoScore > 0 && ecoScore < 101) {
			this.ecoScore = ecoScore;
		}
	}

	/**
	 * @return the driveRange
	 */
	public int getDriveRange() {
		return driveRange;
	}

	/**
	 * @param driveRange the driveRange to set
	 */
	public void setDriveRange(int driveRange) {
		this.driveRange = driveRange;
	}

	/**
	 * @return the refuel<br>
	 *         if it is true fuel needed
	 */
	public boolean isRefuel() {
		return refuel;
	}

	/**
	 * @param refuel the refuel to set<br>
	 *            if it is true fuel needed
	 */
	public void setRefuel(boolean refuel) {
		this.refuel = refuel;
	}

	/**
	 * @return the fuelConsumEu
	 */
	public float getFuelConsumEu() {
		return fuelConsumEu;
	}

	/**
	 * @param fuelConsumEu the fuelConsumEu to set
	 */
	public void setFuelConsumEu(float fuelConsumEu) {
		this.fuelConsumEu = fuelConsumEu;
	}

	/**
	 * @return the fuelConsumUs
	 */
	public float getFuelConsumUs() {
		return fuelConsumUs;
	}

	/**
	 * @param fuelConsumUs the fuelConsumUs to set
	 */
	public void setFuelConsumUs(float fuelConsumUs) {
		this.fuelConsumUs = fuelConsumUs;
	}

	/**
	 * @return the notification
	 */
	public String getNotification() {
		return notification;
	}

	/**
	 * @param notification the notification to set
	 */
	public void setNotification(String notification) {
		this.notification = notification;
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}


	/**
	 * @return the currentSpeed
	 */
	public int getCurrentSpeed() {
		return currentSpeed;
	}

	/**
	 * @param currentSpeed the currentSpeed to set
	 */
	public void setCurrentSpeed(int currentSpeed) {
		this.currentSpeed = currentSpeed;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The slot order here is the format that the Parcel constructor relies on.
		String[] data = new String[8];

		data[0] = Integer.toString(ecoScore);
		data[1] = Integer.toString(driveRange);
		data[2] = Boolean.toString(refuel);
		data[3] = Float.toString(fuelConsumEu);
		data[4] = Float.toString(fuelConsumUs);
		data[5] = notification;
		data[6] = error;
		data[7] = Integer.toString(currentSpeed);

		dest.writeStringArray(data);
	}

	/**
	 * Raw Creator, so createFromParcel and newArray return Object and EcoDriving[] without a
	 * generic type.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel in) {
			return new EcoDriving(in);
		}

		@Override
		public Object[] newArray(int size) {
			return new EcoDriving[size];
		}
	};

}
