package com.brilabex.sdk.api.model;

import android.os.Bundle;

public class WayPoint {

	private static final String LOCATION = "location";
	private static final String ADDRESS = "address";

	private Position Location;
	private String strAddress;

	/**
	 * Starts at position 0,0 with a null address.
	 */
	public WayPoint() {
		Location = new Position(0, 0);
	}

	public WayPoint( String strAddress, int longitude, int latitude ) {
		Location = new Position( longitude, latitude );
		this.strAddress = strAddress;
	}

	/**
	 * Null in gives null out, so readBundle can take this result back directly.
	 */
	public static Bundle writeBundle( WayPoint wp ) {
		if ( wp == null )
			return null;

		Bundle wpBndl = new Bundle();
		wpBndl.putIntArray( LOCATION, wp.getLocation().toArray() );
		wpBndl.putString( ADDRESS, wp.getStrAddress() );

		return wpBndl;
	}

	/**
	 * Null in gives null out. The bundle must hold a LOCATION int array of at least two entries:
	 * index 0 is read as longitude, index 1 as latitude.
	 */
	public static WayPoint readBundle( Bundle bundle ) {
		if (bundle == null)
			return null;

		int iLoc[] = bundle.getIntArray( LOCATION );
		return new WayPoint( bundle.getString( ADDRESS ), iLoc[0], iLoc[1] );
	}

	public void SetLocation( int nLongitude, int nLatitude ) {
		Location.setPosition( nLongitude, nLatitude );
	}

	public Position getLocation() {
		return Location;
	}

	public String getStrAddress() {
		return strAddress;
	}

	public String toString() {
		return "WayPoint [Location=" + Location + ", Address=" + strAddress + "]";
	}
}
