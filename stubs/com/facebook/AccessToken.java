/* Plain stand-in for the Facebook SDK's access token (see Session): a token and its permissions. */
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {

	private final String token;
	private final List<String> permissions;

	AccessToken(String token, List<String> permissions) {
		this.token = token;
		this.permissions = permissions;
	}

	public static AccessToken createFromExistingAccessToken(String accessToken,
			Date expirationTime, Date lastRefreshTime, Object accessTokenSource,
			List<String> permissions) {
		// The expiry, refresh time and source are dropped, whereas the SDK's token keeps them.
		return new AccessToken(accessToken, permissions);
	}

	public String getToken() {
		return token;
	}

	public List<String> getPermissions() {
		return permissions;
	}
}
