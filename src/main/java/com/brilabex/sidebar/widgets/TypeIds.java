/*
 * Type tags written first to each widget parcel, selecting the subclass to rebuild.
 */
package com.brilabex.sidebar.widgets;

class TypeIds {
	private TypeIds() { }

	final static int BUTTON		= 1;
	final static int NAVIGATION	= 2;
	final static int TEXT		= 3;
	final static int IMAGE		= 4;
}
