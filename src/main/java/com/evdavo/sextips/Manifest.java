/*
 * Holds the C2D_MESSAGE permission name under the app's package.
 */
package com.evdavo.sextips;

public final class Manifest {
	
	public static final class permission {
		
		public static final String C2D_MESSAGE = "com.evdavo.sextips.permission.C2D_MESSAGE";
	}
}
