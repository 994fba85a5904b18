/*
 * Plain holder for a latitude and longitude pair stored as long values.
 */
package com.brilabex.aura.utils;

class ExifInfo {
	public long lLatitude;
	public long lLongitude;
	
	ExifInfo() {
		
	}
}
