/* Plain stand-in for the Facebook SDK's response (see Request): a graph object or an error. */
package com.facebook;

import org.json.JSONObject;

public class Response {

	public static class GraphObject {
		private final JSONObject innerJSONObject;

		GraphObject(JSONObject innerJSONObject) {
			this.innerJSONObject = innerJSONObject;
		}

		public JSONObject getInnerJSONObject() {
			return innerJSONObject;
		}
	}

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(JSONObject json, FacebookRequestError error) {
		this.graphObject = json == null ? null : new GraphObject(json);
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
