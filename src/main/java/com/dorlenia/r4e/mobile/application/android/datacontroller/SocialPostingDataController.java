/*
 * Backs social posting with one shared instance: it fetches and caches the locations a post may
 * target, uploads images, and publishes posts. postImageToS3 first requests upload metadata, then
 * sends the file with that metadata and hands back the resulting image URL. publishSocialPost
 * uploads the post image and the signature image when their paths are given, and wraps each
 * returned URL into a media URL written into the payload. It sends the publish request once the
 * uploads it started have finished, using mUploadS3Count to tell the last completion from an
 * earlier one.
 */
package com.dorlenia.r4e.mobile.application.android.datacontroller;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.dorlenia.r4e.mobile.application.android.connection.apicalls.socialPosting.GetFilterByAccessConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.socialPosting.PostImageGetUrlS3Wrapper;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.socialPosting.PostImageS3ConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.socialPosting.PublishSocialPostConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.base.BaseDataController;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.ConsentInfo;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.PublishSocialPostPayload;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.S3MetaCoreResponse;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialLocationMetaDatum;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialPostSource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SocialPostingDataController extends BaseDataController {

    private static final String TAG = SocialPostingDataController.class.getSimpleName();
    private static SocialPostingDataController mDataController;
    private Context mApplicationContext;
    private List<SocialPostSource> mPostingEnabledSources;
    private List<SocialLocationMetaDatum> mLocations;
    /**
     * Number of uploads still outstanding when publishSocialPost started two; 0 means the next
     * finished upload may publish.
     */
    private int mUploadS3Count;
    /**
     * Starts true; this class only stores it, callers read and set it through the accessors.
     */
    private boolean mShouldRefreshData = true;

    private SocialPostingDataController() {
        mPostingEnabledSources = new ArrayList<>();
        mLocations = new ArrayList<>();
    }

    public static synchronized SocialPostingDataController getInstance(Context applicationContext) {
        if (mDataController == null) {
            mDataController = new SocialPostingDataController();
            // The context is stored only when the instance is first created; later calls ignore
            // their argument.
            mDataController.mApplicationContext = applicationContext;
        }
        return mDataController;
    }

    /**
     * Clears nothing: cached locations and sources are kept.
     */
    @Override
    public void clearContent() {

    }

    /**
     * uiResponseListener must be non-null, since both callbacks call it without a check.
     */
    public void fetchFilterForAccess(final Activity activity, final ResponseListener<FeedConnectionResponse<SocialLocationMetaDatum>> uiResponseListener) {

        ResponseListener<FeedConnectionResponse<SocialLocationMetaDatum>> responseListenerFetchFilterForAccess = new ResponseListener<FeedConnectionResponse<SocialLocationMetaDatum>>() {

            @Override
            public void onRequestComplete(FeedConnectionResponse<SocialLocationMetaDatum> feedConnectionResponse) {
                // The cache is replaced only when items came back, but the UI listener is told of
                // completion either way, even with a null response.
                if (feedConnectionResponse != null && feedConnectionResponse.getItems() != null) {
                    mLocations.clear();
                    mLocations.addAll(feedConnectionResponse.getItems());
                }
                uiResponseListener.onRequestComplete(feedConnectionResponse);
            }

            @Override
            public void onError(int error, String errorMessage) {
                uiResponseListener.onError(error, errorMessage);
            }
        };
        GetFilterByAccessConnectionWrapper filterByAccessConnectionWrapper = new GetFilterByAccessConnectionWrapper(responseListenerFetchFilterForAccess);

        filterByAccessConnectionWrapper.executeConnection(activity);
    }

    /**
     * Two chained requests: the first returns an S3MetaCoreResponse with upload metadata, and the
     * second, created only after the first succeeds, uploads filePath with it. A failure at either
     * step goes straight to responseListener.
     */
    public void postImageToS3(final ResponseListener<String> responseListener, final String filePath, final Activity activity) {

        final ResponseListener<String> responseListenerPostImageToS3 = new ResponseListener<String>() {
            @Override
            public void onRequestComplete(String response) {
                responseListener.onRequestComplete(response);
            }

            @Override
            public void onError(int error, String errorMessage) {
                responseListener.onError(error, errorMessage);
            }
        };

        ResponseListener<S3MetaCoreResponse> responseListenerGetUrlS3 = new ResponseListener<S3MetaCoreResponse>() {
            @Override
            public void onRequestComplete(S3MetaCoreResponse s3MetaCoreResponse) {
                PostImageS3ConnectionWrapper postImageS3ConnectionWrapper = new PostImageS3ConnectionWrapper(responseListenerPostImageToS3);
                postImageS3ConnectionWrapper.setFilePath(filePath);
                postImageS3ConnectionWrapper.setS3MetaCoreResponse(s3MetaCoreResponse);
                postImageS3ConnectionWrapper.executeConnection(activity);
            }

            @Override
            public void onError(int error, String errorMessage) {
                responseListener.onError(error, errorMessage);
            }
        };
        PostImageGetUrlS3Wrapper postImageGetUrlS3Wrapper = new PostImageGetUrlS3Wrapper(responseListenerGetUrlS3);
        postImageGetUrlS3Wrapper.executeConnection(activity);
    }

    public void publishSocialPost(final Activity activity, final ResponseListener<ConnectionResponse> uiResponseListener, final PublishSocialPostPayload payload, final String filePath, final String signaturePath, final String postersName) {

        // Reset on each call; because the counter is an instance field, overlapping
        // publishSocialPost calls share it.
        mUploadS3Count = 0;

       final ResponseListener<ConnectionResponse> responseListenerPublishSocialPost = new ResponseListener<ConnectionResponse>() {
            @Override
            public void onRequestComplete(ConnectionResponse connectionResponse) {
                uiResponseListener.onRequestComplete(connectionResponse);
            }

            @Override
            public void onError(int error, String errorMessage) {
                uiResponseListener.onError(error, errorMessage);
            }
        };

        // Handles the signature upload. It decrements only when a post image was also requested,
        // matching the count of 2 set below. With a signature alone the count stays 0, and this
        // callback publishes directly.
        final ResponseListener<String> responseListenerSignatureImage = new ResponseListener<String>() {
            @Override
            public void onRequestComplete(String imageUrl) {
                if (filePath != null && !filePath.isEmpty()) {
                    --mUploadS3Count;
                }

                // appendQueryParameter encodes the uploaded image URL, so it travels intact as the
                // u parameter of the https media URL; new URL only checks that the result parses.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority("media.example")
                        .appendPath("media")
                        .appendQueryParameter("u", imageUrl);
                String myUrl = builder.build().toString();

                try {
                    URL url = new URL(myUrl);

                    ConsentInfo consentInfo = new ConsentInfo();

                    consentInfo.setName(postersName);
                    consentInfo.setSignatureURL(url.toString());

                    payload.getRequest().getScheduledPost().setConsentInfo(consentInfo);

                    // Example with both images: the count starts at 2. The first finished upload
                    // lowers it to 1 and only fills in its part of the payload. The second lowers
                    // it to 0 and sends the publish request carrying both URLs.
                    if (mUploadS3Count == 0) {
                        PublishSocialPostConnectionWrapper publishSocialPostConnectionWrapper = new PublishSocialPostConnectionWrapper(responseListenerPublishSocialPost);
                        publishSocialPostConnectionWrapper.publishSocialPostPayload = payload;
                        publishSocialPostConnectionWrapper.executeConnection(activity);
                    }

                } catch (MalformedURLException e) {
                    // On a parse failure the trace is printed and neither the publish request nor
                    // the UI listener is called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                uiResponseListener.onError(error, errorMessage);
            }
        };

        // Handles the post image upload, mirroring the signature callback. It decrements only when
        // a signature was also requested, and stores its URL as the single entry of the post's
        // media paths.
        final ResponseListener<String> responseListenerPostImage = new ResponseListener<String>() {
            @Override
            public void onRequestComplete(String imageUrl) {
                if (signaturePath != null && !signaturePath.isEmpty()) {
                    --mUploadS3Count;
                }

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .encodedAuthority("media.example")
                        .appendPath("media")
                        .appendQueryParameter("u", imageUrl);
                String myUrl = builder.build().toString();

                try {
                    URL url = new URL(myUrl);

                    List<String> mediaPaths = new ArrayList<>();
                    mediaPaths.add(url.toString());

                    payload.getRequest().getScheduledPost().getPost().setMediaPaths(mediaPaths);

                    if (mUploadS3Count == 0) {
                        PublishSocialPostConnectionWrapper publishSocialPostConnectionWrapper = new PublishSocialPostConnectionWrapper(responseListenerPublishSocialPost);
                        publishSocialPostConnectionWrapper.publishSocialPostPayload = payload;
                        publishSocialPostConnectionWrapper.executeConnection(activity);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                uiResponseListener.onError(error, errorMessage);
            }
        };

        if (signaturePath != null && !signaturePath.isEmpty()) {
            // Both uploads must finish before the post is published
            if (filePath != null && !filePath.isEmpty()) {
                mUploadS3Count = 2;
            }
            postImageToS3(responseListenerSignatureImage, signaturePath, activity);
        }

        // The two uploads are started without waiting for each other, so their completion order
        // can vary; whichever finishes last publishes.
        if (filePath != null && !filePath.isEmpty()) {
            postImageToS3(responseListenerPostImage, filePath, activity);
        }

        // With neither image path set, the payload is published right away, without consent info
        // or media paths added here.
        if (((filePath == null || filePath.isEmpty()) && (signaturePath == null || signaturePath.isEmpty()))) {
            PublishSocialPostConnectionWrapper publishSocialPostConnectionWrapper = new PublishSocialPostConnectionWrapper(responseListenerPublishSocialPost);
            publishSocialPostConnectionWrapper.publishSocialPostPayload = payload;
            publishSocialPostConnectionWrapper.executeConnection(activity);
        }
    }

    public void setShouldRefreshData(boolean shouldRefreshData) {
        this.mShouldRefreshData = shouldRefreshData;
    }

    public boolean shouldRefreshData() {
        return mShouldRefreshData;
    }

    /**
     * Live list, refilled in place by each fetchFilterForAccess response that carries items.
     */
    public List<SocialLocationMetaDatum> getLocations() {
        return mLocations;
    }
}
