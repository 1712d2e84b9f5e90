/*
 * Plain stand-in for Facebook's sign-in session (the Facebook SDK is not
 * served to this build). Opening the active session signs in at once with a
 * new token and basic permissions; a permissions request grants what it asks
 * for. Requests made with a session go to the stand-in feed in Request.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private AccessToken accessToken;
	private StatusCallback callback;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity,
			boolean allowLoginUI, StatusCallback callback) {
		// allowLoginUI is ignored. With it false, the SDK opens only from a cached token and
		// otherwise returns null, but here a new session always opens.
		activeSession = new Session(activity);
		activeSession.open(new AccessToken(UUID.randomUUID().toString(),
				Arrays.asList("basic_info")), callback);
		return activeSession;
	}

	public void open(AccessToken accessToken, StatusCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
		changeState(SessionState.OPENED);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED
				|| state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken() {
		return accessToken.getToken();
	}

	public List<String> getPermissions() {
		return accessToken.getPermissions();
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		List<String> granted = new ArrayList<String>(getPermissions());
		granted.addAll(request.permissions);
		accessToken = new AccessToken(getAccessToken(), granted);
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** The stand-in starts no sign-in screen, so no result is ever its own. */
	public boolean onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	private void changeState(SessionState newState) {
		state = newState;
		callback.call(this, state, null);
	}
}
