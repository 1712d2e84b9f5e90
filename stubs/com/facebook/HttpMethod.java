/* Plain stand-in for the Facebook SDK's HTTP methods (see Request). */
package com.facebook;

public enum HttpMethod {
	/**
	 * The SDK also has GET and DELETE.
	 */
	POST
}
