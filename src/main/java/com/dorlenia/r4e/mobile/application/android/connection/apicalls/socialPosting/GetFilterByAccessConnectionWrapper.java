/*
 * Fetches the social location metadata that the signed-in user's tenant may access and returns it
 * as a feed of SocialLocationMetaDatum items. executeConnection creates a fresh inner task,
 * attaches the listener from buildWrapperListener and starts it. The task's doInBackground posts a
 * JSON search payload to the tenant's filter-by-access-2 endpoint and turns the reply, or any
 * failure, into one ConnectionTaskResult. getTask returns the task most recently started, and is
 * null until executeConnection has run once.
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

public class GetFilterByAccessConnectionWrapper extends BaseConnectionWrapperImpl<FeedConnectionResponse<SocialLocationMetaDatum>> {
	private static final String TAG = GetFilterByAccessConnectionWrapper.class.getSimpleName();
	/**
	 * Replaced on every executeConnection call, so getTask only reaches the latest task.
	 */
	private ConnectionTask mConnectionTask;

	public GetFilterByAccessConnectionWrapper(
			ResponseListener<FeedConnectionResponse<SocialLocationMetaDatum>> responseListener) {
		super(responseListener);
	}

	@Override
	public void executeConnection(Activity activityContext) {
		mConnectionTask = new ConnectionTask(activityContext);
		// The task reports to this wrapper listener, not straight to the listener given to the
		// constructor, and it is attached before the task starts.
		ResponseListener<ConnectionTaskResult<FeedConnectionResponse<SocialLocationMetaDatum>>> wrapperListener = buildWrapperListener(activityContext);
		mConnectionTask.setResponseListener(wrapperListener);
		// No parameters are passed; doInBackground ignores its arguments and reads what it needs
		// from the session.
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
		protected ConnectionTaskResult<FeedConnectionResponse<SocialLocationMetaDatum>> doInBackground(Void... ids) {
			ConnectionTaskResult<FeedConnectionResponse<SocialLocationMetaDatum>> connectionTaskResult = new ConnectionTaskResult<FeedConnectionResponse<SocialLocationMetaDatum>>();
			FeedConnectionResponse<SocialLocationMetaDatum> feedConnectionResponse;
			HttpURLConnection urlConnection = null;
			try {
				// A missing session or user throws here, and the general catch below turns that
				// into a generic error.
				User userData = UserSessionManager.UserSessionManagerInstance.getSession().getUser();
				Gson gson = new Gson();
				String result = null;
				// The body is a search with an empty filter list plus the tenant id, serialised by
				// Gson.
				Search search = new Search();
				search.setFilters(new ArrayList<>());
				GetMonitorPostPayload payload = new GetMonitorPostPayload();
				payload.search = search;
				payload.tenantId = userData.getTenantID();
				String param = gson.toJson(payload);
				Uri.Builder builder = new Uri.Builder();
				builder.scheme(mActivityContext.getString(R.string.server_scheme)).encodedAuthority(
						ConnectionUtil.getServerURL()).appendPath("api").appendPath("tenants")
						.appendPath(String.valueOf(userData.getTenantID())).appendPath("filter-by-access-2");
				URL url = new URL(builder.build().toString());
				urlConnection = (HttpURLConnection) url.openConnection();
				// Receives the POST method and the body, so it must run before connect(), after
				// which HttpURLConnection no longer accepts request settings.
				ConnectionUtil.setURLConnectionHeaderProperty(urlConnection, ConnectionUtil.POST, param, mActivityContext);
				urlConnection.connect();
				int responseCode = urlConnection.getResponseCode();
				// Only 200 counts as success; any other code, even 201 or 204, is recorded as an
				// error with that code and the server's message.
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder stringBuilder = new StringBuilder();
					String line = "";
					// readLine drops line breaks, so a newline is added back after each line; the
					// trailing newline does not disturb the JSON parse.
					while ((line = reader.readLine()) != null) {
						// Append server response in string
						stringBuilder.append(line).append("\n");
					}
					reader.close();
					result = stringBuilder.toString();
					// An empty body makes Gson return null, so the next line throws and the
					// general catch reports a generic error.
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
				// Disconnect runs on every path; if it fails, a generic error is also recorded on
				// the same result.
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
