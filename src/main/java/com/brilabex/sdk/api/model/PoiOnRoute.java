/*
 * Holds one point of interest on the route and converts it to and from an Android Bundle under
 * fixed string keys. writeBundle stores the location as an int array, and readBundle takes element
 * 0 as longitude and element 1 as latitude, so Position.toArray must use that order for a round
 * trip to hold. Both methods return null for null input.
 */
package com.brilabex.sdk.api.model;

import android.os.Bundle;

public class PoiOnRoute {

    /**
     * These keys are shared by writeBundle and readBundle, so renaming one breaks reading bundles
     * written with the old name.
     */
    private static final String LOCATION = "location";
	private static final String CATEGORY = "category";
	private static final String NAME = "name";
	private static final String ADDRESS = "address";
	private static final String TIME_REMAINING = "time_remaining";
	private static final String DISTANCE_REMAINING = "distance_remaining";
    
	private Position location;
	private String category;
	private String name;
	private String address;
	private int timeRemaining;
	private int distanceRemaining;

    
    /**
     * A non-null location lets writeBundle call getLocation().toArray() on a default-built object;
     * the strings stay null and the ints zero.
     */
    public PoiOnRoute() {
    	location = new Position();
    }
    
    public PoiOnRoute(int longitude, int latitude, String category, String name, String address, int timeRemaining, int distanceRemaining) {
    	location = new Position(longitude, latitude);
    	this.category = category;
    	this.name = name;
    	this.address = address;
    	this.timeRemaining = timeRemaining;
    	this.distanceRemaining = distanceRemaining;
	}
    
    public static Bundle writeBundle(PoiOnRoute poiOnRoute) {
		if (poiOnRoute == null) {
			return null;
		}
			
		Bundle result = new Bundle();

		// Location
		result.putIntArray(LOCATION, poiOnRoute.getLocation().toArray());
		
		// Category
		result.putString(CATEGORY, poiOnRoute.getCategory());
		
		// Name
		result.putString(NAME, poiOnRoute.getName());
		
		// Address
		result.putString(ADDRESS, poiOnRoute.getAddress());
		
		// Time remaining
		result.putInt(TIME_REMAINING, poiOnRoute.getTimeRemaining());
		
		// Distance remaining
		result.putInt(DISTANCE_REMAINING, poiOnRoute.getDistanceRemaining());
		
		return result;
    }
    
    public static PoiOnRoute readBundle(Bundle bundle) {
		if (bundle == null) {
			return null;
		}

		// The bundle must hold a location array with at least two elements, or the indexing below
		// throws.
		int[] locationArray = bundle.getIntArray(LOCATION);
		// Missing string keys come back null and missing int keys come back 0, following Bundle
		// defaults.
		return new PoiOnRoute(
				locationArray[0], 
				locationArray[1],		
				bundle.getString(CATEGORY),
				bundle.getString(NAME),
				bundle.getString(ADDRESS),
				bundle.getInt(TIME_REMAINING),
				bundle.getInt(DISTANCE_REMAINING)
		);
    }
    
    public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Position getLocation() {
		return location;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Builds a new Position instead of changing the current one, so a reference taken earlier from
	 * getLocation keeps the old object.
	 */
	public void setLocation(int longitude, int latitude) {
		this.location = new Position(longitude, latitude);
	}

	public int getTimeRemaining() {
		return timeRemaining;
	}

	public void setTimeRemaining(int timeRemaining) {
		this.timeRemaining = timeRemaining;
	}

	public int getDistanceRemaining() {
		return distanceRemaining;
	}

	public void setDistanceRemaining(int distanceRemaining) {
		this.distanceRemaining = distanceRemaining;
	}
	
	@Override
	public String toString() {
		return "PoiOnRoute [Location=" + location + ", Category=" + category + ", Name=" + name + ", Address=" + address + ", timeRemaining=" + timeRemaining + ", distanceRemaining=" + distanceRemaining + "]";
	}

}
