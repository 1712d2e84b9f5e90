/*
 * Plain stand-in for a Facebook graph request. Nothing leaves the device: a
 * POST to me/feed by an open session that holds publish_actions is kept in
 * the stand-in's feed and answered with the new post's id; anything else is
 * answered with an error.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	/** The posts kept so far, oldest first: each post's parameters and its access_token. */
	public static final List<Bundle> feed = new ArrayList<Bundle>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		// The httpMethod argument is ignored here, whereas the SDK sends the method it is given.
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("Session is closed"));
		}
		if (!"me/feed".equals(graphPath)) {
			return new Response(null, new FacebookRequestError(
					"Unknown path components: /" + graphPath));
		}
		if (!session.getPermissions().contains("publish_actions")) {
			return new Response(null, new FacebookRequestError(
					"(#200) The user hasn't authorized the application to perform this action"));
		}
		Bundle post = new Bundle(parameters);
		post.putString("access_token", session.getAccessToken());
		try {
			synchronized (feed) {
				feed.add(post);
				return new Response(new JSONObject().put("id", "me_" + feed.size()), null);
			}
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}
}
