/*
 * The polled condition plus its two outcomes: action on success, onTimeout on expiry.
 */
package com.brilabex.aura.utils;

interface Conditional {
	public boolean condition();
	public void action();
	public void onTimeout();
}
