/*
 * Requests S3 upload metadata for a JPEG image from the server and returns the parsed
 * S3MetaCoreResponse. executeConnection builds a new S3MetaConnectionTask, gives it the listener
 * from buildWrapperListener and starts it. doInBackground posts a small S3MetaCore JSON body to
 * the tenant's core/s3meta endpoint and stores either the parsed response or an error in one
 * ConnectionTaskResult. getTask returns the most recently started task, or null before the first
 * call.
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
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.location.GetLocationsSearchRequest;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.S3MetaCoreResponse;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostImageGetUrlS3Wrapper extends BaseConnectionWrapperImpl<S3MetaCoreResponse> {

	private static final String TAG = PostImageGetUrlS3Wrapper.class.getSimpleName();
	/**
	 * Replaced on every executeConnection call, so getTask reaches only the latest one.
	 */
	private S3MetaConnectionTask mS3MetaConnectionTask;
	private GetLocationsSearchRequest mSearchRequest;
	
	public PostImageGetUrlS3Wrapper(ResponseListener<S3MetaCoreResponse> responseListener) {
		super(responseListener);
	}

	@Override
	public void executeConnection(Activity activityContext) {
		mS3MetaConnectionTask = new S3MetaConnectionTask(activityContext);
		ResponseListener<ConnectionTaskResult<S3MetaCoreResponse>> wrapperListener = buildWrapperListener(activityContext);
		mS3MetaConnectionTask.setResponseListener(wrapperListener);
		// Null is passed because the task builds its whole request from the session user.
		mS3MetaConnectionTask.executeConnection(null);
	}
	
	public void setSearchRequest(GetLocationsSearchRequest searchRequest) {
		mSearchRequest = searchRequest;
	}

	@Override
	public BaseConnectionTask getTask() {
		return mS3MetaConnectionTask;
	}

	/**
	 * Gson writes these fields under their exact names, so the JSON keys are action, contentType
	 * and tenandId, and a null field is left out of the body.
	 */
	private class S3MetaCore {
		String action;
		String contentType;
		Integer tenandId;
	}
	
	private class S3MetaConnectionTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<S3MetaCoreResponse>> {
		public S3MetaConnectionTask(Context activityContext) {
			super(activityContext);
		}

		@Override
		protected ConnectionTaskResult<S3MetaCoreResponse> doInBackground(Void... ids) {
			// Every outcome is stored in this object and returned; no exception escapes
			// doInBackground.
			ConnectionTaskResult<S3MetaCoreResponse> connectionTaskResult = new ConnectionTaskResult<S3MetaCoreResponse>();
			HttpURLConnection urlConnection = null;
			try {
				User userData = UserSessionManager.UserSessionManagerInstance.getSession().getUser();
				Gson gson = new Gson();
				Uri.Builder builder = new Uri.Builder();
				builder.scheme(mActivityContext.getString(R.string.server_scheme)).encodedAuthority(
						ConnectionUtil.getServerURL()).appendPath("api").appendPath("tenants")
						.appendPath(String.valueOf(userData.getTenantID())).appendPath("core").appendPath("s3meta").build();
				URL url = new URL(builder.build().toString());
				urlConnection = (HttpURLConnection) url.openConnection();
				String r4eMetaParam;
				S3MetaCore s3meta = new S3MetaCore();
				s3meta.action = "s3meta";
				// The content type is fixed, so the request always asks for JPEG upload metadata.
				s3meta.contentType = "image/jpeg";
				s3meta.tenandId = userData.getTenantID();
				r4eMetaParam = gson.toJson(s3meta);
				// Method and body are set here, before connect(), because HttpURLConnection
				// refuses request settings after connecting.
				ConnectionUtil.setURLConnectionHeaderProperty(urlConnection, ConnectionUtil.POST, r4eMetaParam, mActivityContext);
				urlConnection.connect();
				int responseCode = urlConnection.getResponseCode();
				String result = null;
				// Only 200 is success; any other status, such as 403, is stored as an error with
				// that code and the response message.
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder stringBuilder = new StringBuilder();
					String line = "";
					// readLine strips line endings, so each line gets a newline back before the
					// text is parsed.
					while ((line = reader.readLine()) != null) {
						// Append server response in string
						stringBuilder.append(line).append("\n");
					}
					result = stringBuilder.toString();
					// An empty body parses to null, which is stored as the result without any
					// error being set.
					S3MetaCoreResponse s3MetaCoreResponse = gson.fromJson(result, S3MetaCoreResponse.class);
					connectionTaskResult.setResult(s3MetaCoreResponse);
					break;
				default:
					connectionTaskResult.setError(new ConnectionTaskError(responseCode, urlConnection.getResponseMessage()));
					Log.e(TAG, "Error in http connection getLocations" + urlConnection.getResponseMessage());
					break;
				}
			} catch (IOException ex) {
				Log.e(TAG, "Error in http connection" + ex.toString());
				connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));
			} catch (Exception e) {
				Log.e(TAG, "Exception occurred while calling getLocations " + e.getMessage(), e);
				connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
			} finally {
				// Disconnect runs on every path; if it fails, a generic error is also set on the
				// same result.
				try {
					if (null != urlConnection) {
						urlConnection.disconnect();
					}
				} catch (final Exception e) {
					Log.e(TAG, "Error in http connection getLocations" + e.toString());
					connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
				}
			}
			return connectionTaskResult;
		}
	}
}
