package com.brilabex.sdk.api.model;

/**
 * A map position: x (longitude) first, y (latitude) second, in every constructor, setter and in
 * toArray.
 */
public class Position {

	private int x;
	private int y;

	/**
	 * Starts at 0,0.
	 */
	public Position() {
	}

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns {x, y}, the order the constructor takes them back.
	 */
	public int[] toArray() {
		return new int[] { x, y };
	}
}
