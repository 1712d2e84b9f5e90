/* Plain stand-in for the Facebook SDK's session states (see Session). */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has opening and closed states.
	 */
	CREATED, OPENED, OPENED_TOKEN_UPDATED
}
