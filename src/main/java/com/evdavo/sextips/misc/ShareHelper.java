/*
 * Offers a chooser of every app that accepts a plain-text ACTION_SEND and shares a subject and
 * body through the picked one. Facebook apps are not sent the intent; instead the body is posted
 * to the user's feed through the Facebook SDK. postStatusUpdate reuses a token saved in default
 * shared preferences, or opens a login session and saves its token. publishStory then checks for
 * publish_actions and posts asynchronously, reporting the outcome in a toast. Login results arrive
 * only if the hosting activity forwards onActivityResult to the active Session, as SexTipsActivity
 * does.
 */
package com.evdavo.sextips.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.evdavo.sextips.R;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {

	/**
	 * The single permission publishStory requires before posting; it is also attached to tokens
	 * rebuilt from preferences.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList(new String[] { "publish_actions" });
	/**
	 * Preference key for the saved token; an absent key reads as an empty string, which
	 * postStatusUpdate treats as not logged in.
	 */
	private static final String KEY_FACEBOOK_TOKEN = "facebook_token";
	private static final String FB_STATUS_CAPTION = "Get amazing sex tips for free!";
	private static final String FB_STATUS_NAME = "Sex Tips for Android";
	private static final String FB_STATUS_PICTURE = "http://i41.tinypic.com/2ajc9k6.png";
	private static final String FB_STATUS_LINK = "https://play.google.com/store/apps/details?id=com.evdavo.sextips";
	private static final String BASE_SHARE_TEXT = "\n\nThis app is great! Download it for free from the Google Play Store";
	protected static final String TAG = "ShareHelper";
	Activity activity;
	String subject;
	String body;

	public ShareHelper(Activity activity, String subject, String body) {
		super();
		this.activity = activity;
		this.subject = subject;
		this.body = body;
	}

	public void share() {

		// find all the activities that can send plain text

		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// Flags 0 lists every component that can handle the text/plain send intent.
		final List<ResolveInfo> activities = activity.getPackageManager()
				.queryIntentActivities(sendIntent, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Share with...");

		ShareIntentListAdapter adapter = new ShareIntentListAdapter(activity,
				R.layout.dialog_share, activities.toArray());

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ResolveInfo info = (ResolveInfo) adapter.getItem(which);
				// Any package whose name contains "facebook" goes through the feed post instead,
				// so its text is sent without BASE_SHARE_TEXT.
				if (info.activityInfo.packageName.contains("facebook")) {
					postStatusUpdate(body);
				} else {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					// Targeting the chosen component explicitly skips the system chooser and opens
					// exactly the picked app.
					intent.setClassName(info.activityInfo.packageName,
							info.activityInfo.name);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, body + BASE_SHARE_TEXT);
					activity.startActivity(intent);
				}
			}
		});

		builder.create().show();
	}

	private void postStatusUpdate(final String message) {
		final String fbTokenString = getTokenFromPreferences();

		// No saved token: the active session is opened with login UI allowed, and its fresh token
		// is saved so later shares take the else branch.
		if (fbTokenString.compareTo("") == 0) {
			Session.openActiveSession(activity, true,
					new Session.StatusCallback() {

						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							if (session != null && session.isOpened()) {
								saveFacebookToken(session.getAccessToken());
								publishStory(session, message);
								Log.d(TAG, "FB session oppened");
							}
							Log.d(TAG, "call " + state.toString());
						}
					});
			Log.d(TAG, "Access token not present");
		} else {
			// Rebuilds a token from the saved string with PERMISSIONS as its granted permissions
			// and opens a new session with it, without the login UI.
			AccessToken accessToken = AccessToken
					.createFromExistingAccessToken(fbTokenString, null, null,
							null, PERMISSIONS);
			Session newSession = new Session(activity);
			newSession.open(accessToken, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if (session != null && session.isOpened()) {
						publishStory(session, message);
						Log.d(TAG, "FB session oppened");
					}
					Log.d(TAG, "call " + state.toString());
				}
			});
			Log.d(TAG, "Access Token present");
		}
	}

	private String getTokenFromPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity)
				.getString(KEY_FACEBOOK_TOKEN, "");
	}

	private void saveFacebookToken(String token) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		prefs.edit().putString(KEY_FACEBOOK_TOKEN, token).commit();
	}

	private void publishStory(Session session, final String message) {
		Log.d(TAG, "publishing story...");
		if (session != null) {

			// Check for publish permissions
			List<String> permissions = session.getPermissions();
			// Without publish_actions this only asks for it and returns; nothing is posted on this
			// call, so the post is made by a later call that finds the permission in place.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						activity, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				Log.d(TAG, "publishing story... we don't have the permission");
				return;
			}
			Log.d(TAG, "publishing story... we got the permission");
			Bundle postParams = new Bundle();
			postParams.putString("name", FB_STATUS_NAME);
			postParams.putString("caption", FB_STATUS_CAPTION);
			// The message is wrapped in quotes, e.g. Kiss slowly becomes "Kiss slowly" in the post
			// description.
			postParams.putString("description", "\"" + message + "\"");
			postParams.putString("link", FB_STATUS_LINK);
			postParams.putString("picture", FB_STATUS_PICTURE);

			Request.Callback callback = new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "publishing story... onCompleted");
					// a failed request carries no graph object
					if (response.getGraphObject() != null) {
						JSONObject innerJSONObject = response.getGraphObject()
								.getInnerJSONObject();
						try {
							String postId = innerJSONObject.getString("id");

							Log.d(TAG, "post id" + postId);
						} catch (JSONException e) {
							Log.i(TAG, "JSON error " + e.getMessage());
						}
					}
					// The toast follows the error, not the graph object: a response with no error
					// shows R.string.share_successfull even when no id was logged.
					FacebookRequestError error = response.getError();
					if (error != null) {
						Toast.makeText(activity.getApplicationContext(),
								error.getErrorMessage(), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(activity.getApplicationContext(),
								R.string.share_successfull, Toast.LENGTH_LONG)
								.show();
					}
				}
			};

			Request request = new Request(session, "me/feed", postParams,
					HttpMethod.POST, callback);

			// RequestAsyncTask runs the POST to me/feed off the UI thread, then hands the response
			// to callback.
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}

	}

	/**
	 * Returns true when every element of subset is in superset, and true for an empty subset; e.g.
	 * [publish_actions] against [email] returns false at the first element.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

}
