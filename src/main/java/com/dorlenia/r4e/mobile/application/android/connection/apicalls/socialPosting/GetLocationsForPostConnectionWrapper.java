/*
 * Loads the social location metadata accessible to the current user's tenant by posting an empty
 * search payload to the filter-by-access-2 endpoint, and delivers the parsed list as a
 * FeedConnectionResponse of SocialLocationMetaDatum. executeConnection builds a new inner task,
 * gives it the listener from buildWrapperListener and starts it. doInBackground then performs the
 * blocking HTTP exchange and packs either the items or an error into one ConnectionTaskResult.
 * getTask hands out whichever task was started last, or null before the first run.
 */
package com.dorlenia.r4e.mobile.application.android.connection.apicalls.socialPosting;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.FilterByAccess;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.GetMonitorPostPayload;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.Search;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialLocationMetaDatum;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GetLocationsForPostConnectionWrapper extends BaseConnectionWrapperImpl<FeedConnectionResponse<SocialLocationMetaDatum>> {

	private static final String TAG = GetLocationsForPostConnectionWrapper.class.getSimpleName();
	/**
	 * Overwritten by each executeConnection call; earlier tasks are no longer reachable from this
	 * wrapper.
	 */
	private ConnectionTask mConnectionTask;
	
	public String postId;

	public GetLocationsForPostConnectionWrapper(ResponseListener<FeedConnectionResponse<SocialLocationMetaDatum>> responseListener) {
		super(responseListener);
	}

	@Override
	public void executeConnection(Activity activityContext) {
		mConnectionTask = new ConnectionTask(activityContext);
		// The listener is wired to the task before it starts, so it is in place when the result
		// arrives.
		ResponseListener<ConnectionTaskResult<FeedConnectionResponse<SocialLocationMetaDatum>>> wrapperListener = buildWrapperListener(activityContext);
		mConnectionTask.setResponseListener(wrapperListener);
		// Null is passed because doInBackground takes its input from the session, not from its
		// arguments.
		mConnectionTask.executeConnection(null);
	}
	
	@Override
	public BaseConnectionTask getTask() {
		return mConnectionTask;
	}

	private class ConnectionTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<FeedConnectionResponse<SocialLocationMetaDatum>>> {
		public ConnectionTask(Context activityContext) {
			super(activityContext);
		}

		@Override
		protected ConnectionTaskResult<FeedConnectionResponse<SocialLocationMetaDatum>> doInBackground(Void... params) {
			// This single object collects the parsed items or an error and is always the return
			// value; exceptions are caught, not rethrown.
			ConnectionTaskResult<FeedConnectionResponse<SocialLocationMetaDatum>> connectionTaskResult = new ConnectionTaskResult<FeedConnectionResponse<SocialLocationMetaDatum>>();
			FeedConnectionResponse<SocialLocationMetaDatum> feedConnectionResponse;
			HttpURLConnection urlConnection = null;
			try {
				// If there is no session or user, the exception lands in the general catch as a
				// generic error.
				User userData = UserSessionManager.UserSessionManagerInstance.getSession().getUser();
				Gson gson = new Gson();
				String result = null;
				// The search carries an empty filter list, and the payload adds the tenant id
				// before Gson turns it into the JSON body.
				Search search = new Search();
				search.setFilters(new ArrayList<>());
				GetMonitorPostPayload payload = new GetMonitorPostPayload();
				payload.search = search;
				payload.tenantId = userData.getTenantID();
				String param = gson.toJson(payload);
				Uri.Builder builder = new Uri.Builder();
				// With tenant 7 the path becomes /api/tenants/7/filter-by-access-2; the authority
				// from ConnectionUtil is taken as already encoded, and the path segments are
				// escaped.
				builder.scheme(mActivityContext.getString(R.string.server_scheme)).encodedAuthority(
						ConnectionUtil.getServerURL()).appendPath("api").appendPath("tenants")
						.appendPath(String.valueOf(userData.getTenantID())).appendPath("filter-by-access-2");
				URL url = new URL(builder.build().toString());
				urlConnection = (HttpURLConnection) url.openConnection();
				// Sets POST and the body, which must happen before connect(), since
				// HttpURLConnection rejects request changes once connected.
				ConnectionUtil.setURLConnectionHeaderProperty(urlConnection, ConnectionUtil.POST, param, mActivityContext);
				urlConnection.connect();
				int responseCode = urlConnection.getResponseCode();
				// Success is exactly 200; a 204 or 500, for example, becomes an error carrying
				// that code and the response message.
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder stringBuilder = new StringBuilder();
					String line = "";
					// Each line loses its terminator in readLine, so a newline is appended; the
					// extra whitespace is ignored when parsing.
					while ((line = reader.readLine()) != null) {
						// Append server response in string
						stringBuilder.append(line).append("\n");
					}
					reader.close();
					result = stringBuilder.toString();
					// Gson yields null for an empty body, which makes the following call throw and
					// be reported as a generic error.
					FilterByAccess filterByAccess = gson.fromJson(result, FilterByAccess.class);
					feedConnectionResponse = new FeedConnectionResponse<SocialLocationMetaDatum>();
					feedConnectionResponse.setItems(filterByAccess.getSocialLocationMetaData());
					connectionTaskResult.setResult(feedConnectionResponse);
					break;
				default:
					connectionTaskResult.setError(new ConnectionTaskError(responseCode, urlConnection.getResponseMessage()));
					break;
				}
			} catch (IOException ex) {
				Log.e(TAG, "Error in http connection" + ex.toString());
				connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));
			} catch (Exception e) {
				Log.e(TAG, "Exception occurred while calling filter-by-access-2 " + e.getMessage(), e);
				connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
			} finally {
				// Runs whether the request succeeded or not; a failing disconnect adds a generic
				// error to the same result object.
				try {
					if (null != urlConnection) {
						urlConnection.disconnect();
					}
				} catch (final Exception e) {
					Log.e(TAG, "Error in http connection" + e.toString());
					connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
				}
			}
			return connectionTaskResult;
		}
	}
}
