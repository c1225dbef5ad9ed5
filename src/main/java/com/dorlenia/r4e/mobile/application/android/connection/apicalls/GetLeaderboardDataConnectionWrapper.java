package com.dorlenia.r4e.mobile.application.android.connection.apicalls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionUtil;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.AggregateRequest;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.AggregrateRequestWrapper;
import com.dorlenia.r4e.mobile.application.android.model.leaderboard.LeaderboardData;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches request metrics for the session user's tenant and returns them as a ranked leaderboard
 * list.
 */
public class GetLeaderboardDataConnectionWrapper extends BaseConnectionWrapperImpl<FeedConnectionResponse<LeaderboardData>> {

    private static final String TAG = GetLeaderboardDataConnectionWrapper.class.getSimpleName();

    private GetRequestReviewsLeaderboardMetricsTask mLeaderboardConnectionTask;
    /**
     * Serialized into the args query parameter when the task runs, so it must be set before
     * executeConnection.
     */
    private AggregateRequest mAggregateRequest;

    public GetLeaderboardDataConnectionWrapper(ResponseListener<FeedConnectionResponse<LeaderboardData>> wrapperListener) {
        super(wrapperListener);
    }

    public void setAggregateRequest(AggregateRequest aggregateRequest) {
        this.mAggregateRequest = aggregateRequest;
    }

    @Override
    public void executeConnection(Activity context) {

        //Init the task
        mLeaderboardConnectionTask = new GetRequestReviewsLeaderboardMetricsTask(context);

        //Pass response listeners to task
        ResponseListener<ConnectionTaskResult<FeedConnectionResponse<LeaderboardData>>> taskListener = buildWrapperListener(context);
        mLeaderboardConnectionTask.setResponseListener(taskListener);

        //Execute
        mLeaderboardConnectionTask.executeConnection(null);
    }

    @Override
    public BaseConnectionTask getTask() {
        return mLeaderboardConnectionTask;
    }

    private class GetRequestReviewsLeaderboardMetricsTask
            extends BaseConnectionTask<Void, Void, ConnectionTaskResult<FeedConnectionResponse<LeaderboardData>>> {

        public GetRequestReviewsLeaderboardMetricsTask(Context context) {
            super(context);
        }

        @Override
        protected ConnectionTaskResult<FeedConnectionResponse<LeaderboardData>> doInBackground(Void... params) {

            // Every failure ends as an error with code -1. This includes a null session user and
            // an entry the deserializer rejects.
            ConnectionTaskResult<FeedConnectionResponse<LeaderboardData>> connectionTaskResult = new ConnectionTaskResult<FeedConnectionResponse<LeaderboardData>>();
            HttpURLConnection urlConnection = null;

            // URL is {scheme}://{ServerUrl}/api/tenants/{tenantid}/request-metrics?args=[AggregateRequest]

            try {

                // Get the current user from the session
                User user = UserSessionManager.UserSessionManagerInstance.getSession().getUser();

                // The adapter is bound to exactly this type. The response below is parsed with an
                // equal TypeToken, so it goes through LeaderboardDataListDeserializer. The request wrapper
                // is serialized with the same Gson.
                Type type = new TypeToken<List<LeaderboardData>>() {}.getType();
                // Build gson
                // Note we're registering the custom deserializer and it will be used for all fields in the types specified
                Gson gson = new GsonBuilder().registerTypeAdapter(type, new LeaderboardDataListDeserializer()).create();

                //Create the wrapper
                AggregrateRequestWrapper aggregrateRequestWrapper = new AggregrateRequestWrapper();
                aggregrateRequestWrapper.setAggregateRequest(mAggregateRequest);

                // Create URI

                final Uri.Builder builder = new Uri.Builder();

                // Add Scheme
                builder.scheme(mActivityContext.getString(R.string.server_scheme))
                        .encodedAuthority(ConnectionUtil.getServerURL())
                        .appendPath("api").appendPath("tenants")
                        .appendPath(String.valueOf(user.getTenantID()))
                        .appendPath("request-metrics")
                        .appendQueryParameter("args", gson.toJson(aggregrateRequestWrapper))
                        .build();


                // appendQueryParameter has already percent-encoded the args JSON.
                URL url = new URL(builder.build().toString());

                // Create connection
                urlConnection = (HttpURLConnection) url.openConnection();

                // Set connection headers
                ConnectionUtil.setURLConnectionHeaderProperty(urlConnection, ConnectionUtil.GET, null, mActivityContext);

                // Connect
                urlConnection.connect();

                // Get the connection response status code
                int statusCode = urlConnection.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {

                    // Read the contents of the response
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder responseStrBuilder = new StringBuilder();

                    String inputStr;
                    // Lines are rejoined with \n, and the trailing newline does not change the
                    // parsed JSON.
                    while ((inputStr = streamReader.readLine()) != null) {

                        responseStrBuilder.append(inputStr);

                        // Append a new line at the end
                        responseStrBuilder.append("\n");
                    }

                    // close the reader since we are done with it
                    streamReader.close();

                    // An empty body yields null here rather than an empty list.
                    List<LeaderboardData> leaderboardDataList = gson.fromJson(responseStrBuilder.toString(),
                            new TypeToken<List<LeaderboardData>>() {}.getType());

                    //Wrap the parsed items in the response model
                    FeedConnectionResponse<LeaderboardData> connectionResponse = new FeedConnectionResponse<LeaderboardData>();

                    connectionResponse.setItems(leaderboardDataList);

                    //Return response
                    connectionTaskResult.setResult(connectionResponse);

                } else {

                    //Connection returned an error. Pass along the error code
                    connectionTaskResult.setError(new ConnectionTaskError(statusCode, urlConnection
                            .getResponseMessage()));
                }

            } catch (IOException ex) {

                // Covers network and read failures, which carry no HTTP status, hence -1.
                Log.e(TAG, "Error in http connection" + ex.toString());
                connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));

            } catch (Exception ex) {

                Log.e(TAG, "Exception occurred while calling GetLeaderboardData " + ex.getMessage(), ex);
                connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));

            } finally {

                if (urlConnection != null) {

                    try {
                        urlConnection.disconnect();
                    } catch (Exception ex) {
                        Log.e(TAG, "Error in http connection" + ex.toString());
                        connectionTaskResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, ex.getMessage()));
                    }
                }
            }

            return connectionTaskResult;
        }
    }

    /**
     * Parses the leaderboard entries and ranks them by sent count
     */
    private class LeaderboardDataListDeserializer implements JsonDeserializer<List<LeaderboardData>> {

        /**
         * Ranks are dense: entries with equal sent counts share a rank, and the next count gets
         * the following rank. For example, sent counts 10, 10, 8 give ranks 1, 1, 2. Equal counts
         * must be adjacent in the input, as when sorted by sent; a count that reappears after a
         * different one starts a new rank. A missing uIDName, uID, sent, rcount or ravg throws and
         * fails the whole request. So does a JSON null in any of these except ravg.
         */
        @Override
        public List<LeaderboardData> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // Get the user array from the response
            JsonArray userArray = json.getAsJsonArray();

            // List to hold parsed leaderboard entries
            List<LeaderboardData> leaderboardList = new ArrayList<LeaderboardData>();

            if (userArray == null) {
                return leaderboardList;
            }

            int arraySize = userArray.size();

            LeaderboardData lastUpdatedMetrics = null;
            LeaderboardData mdItem = null;

            // variables that deal with ranking; lastsent means nothing until a row has been counted
            int lastsent = 0;
            // Rank of the newest group; it rises by one each time sent changes.
            int currentrank = 0;
            // Rank shared by every member of the current tie group.
            int sentItemRank = 0;

            // Check for sent items
            boolean isSentItemInList = false;

            List<LeaderboardData> rankList = new ArrayList<LeaderboardData>();

            for(int index = 0; index < arraySize; index++) {

                JsonObject userObj = userArray.get(index).getAsJsonObject();

                String username = userObj.get("uIDName").getAsString();
                int userID = userObj.get("uID").getAsInt();

                // Entries with uID 0 or -1, or named system in any letter case, are left out and
                // take no rank.
                if(userID != 0 && userID != -1 && !username.toLowerCase().equals("system")) {

                    Integer sent = userObj.get("sent").getAsInt();
                    Integer rcount = userObj.get("rcount").getAsInt();

                    Double ravg = 0D;

                    // A null ravg is kept as 0.
                    if (!userObj.get("ravg").isJsonNull()) {
                        ravg = userObj.get("ravg").getAsDouble();
                    }


                    mdItem = new LeaderboardData();

                    mdItem.setUIDName(username);
                    mdItem.setUID(userID);
                    mdItem.setSent(sent);
                    mdItem.setRcount(rcount);
                    mdItem.setRavg(ravg);

                    if (lastUpdatedMetrics != null && sent == lastsent) {
                        isSentItemInList = true;

                        //remove from the main list, since we are grouping by it's rank
                        if (!leaderboardList.isEmpty()) {
                            // The group's first member went into the main list when its count was
                            // new. Take it out here so it is added once, with the sorted group.
                            int lastItemInList = leaderboardList.size() - 1;

                            if (leaderboardList.get(lastItemInList).getSent().equals(sent)) {
                                leaderboardList.remove(lastItemInList);
                            }
                        }

                        mdItem.setRank(sentItemRank);

                        //add the previous item to a temp group list
                        rankList.add(lastUpdatedMetrics);

                        // Flush now if the array ends inside a tie group.
                        if (index == (arraySize - 1)) {
                            //last item in list

                            rankList.add(mdItem);

                            // Order within a tie group comes from LeaderboardData's own compareTo;
                            // the groups themselves keep the input order.
                            Collections.sort(rankList);
                            leaderboardList.addAll(rankList);
                        }

                    } else {
                        ++currentrank;
                        mdItem.setRank(currentrank);
                        lastsent = sent;

                        // A new count closes the previous tie group: add its last member, sort,
                        // and move the group into the main list.
                        if(isSentItemInList) {
                            //we need to sort the temp list
                            rankList.add(lastUpdatedMetrics);
                            Collections.sort(rankList);

                            //add it to the main leader board list
                            leaderboardList.addAll(rankList);

                            //clear the temp group by list for new group
                            rankList.clear();

                            isSentItemInList = false;
                        }

                        sentItemRank = currentrank;
                        leaderboardList.add(mdItem);
                    }


                    //keep a place holder for current item
                    lastUpdatedMetrics = mdItem;

                } else if(index == (arraySize - 1) && isSentItemInList){

                    //add the item to a temp group list, sort it and add it to the main list
                    rankList.add(lastUpdatedMetrics);
                    // If the final array entry is left out, the pending tie group is flushed here
                    // instead.
                    Collections.sort(rankList);
                    leaderboardList.addAll(rankList);
                }


            }

            // Return the ranked leaderboard entries
            return leaderboardList;
        }

    }
}
