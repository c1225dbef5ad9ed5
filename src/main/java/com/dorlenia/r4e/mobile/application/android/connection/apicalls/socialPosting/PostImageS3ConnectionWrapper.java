/*
 * Uploads a local image file to an S3 bucket as a browser-style multipart form POST and reports
 * the stored object's location to a listener. A caller sets the S3 metadata (bucket URL, access
 * key, policy, signature) and the file path on the wrapper, then calls executeConnection, which
 * creates the background task and hooks it to the base class's wrapper listener. The task reads
 * both fields from the enclosing wrapper when it runs, so both setters must be called before
 * execution. On a 201 reply the XML body is parsed and its Location value becomes the result; any
 * other status or any exception becomes a ConnectionTaskError.
 */
package com.dorlenia.r4e.mobile.application.android.connection.apicalls.socialPosting;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionErrorHandler;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionTask;
import com.dorlenia.r4e.mobile.application.android.connection.base.BaseConnectionWrapperImpl;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskError;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionTaskResult;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.S3MetaCoreResponse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PostImageS3ConnectionWrapper extends BaseConnectionWrapperImpl<String>
{
    private static final String TAG = PostImageS3ConnectionWrapper.class.getSimpleName();

    /**
     * Task of the latest executeConnection call, returned by getTask; it is null until
     * executeConnection runs.
     */
    private PostImageS3ConnectionTask mPostImageConnectionTask;

    /**
     * Upload target and credentials; doInBackground reads bucketUrl, accessKey, policy and
     * signature from it, so it must be set before execution.
     */
    private S3MetaCoreResponse mS3MetaCoreResponse;

    /**
     * Path of the local file to upload; its name part is also used in the object key and as the
     * filename of the file part.
     */
    private String mFilePath;



    public PostImageS3ConnectionWrapper(ResponseListener<String> listener)
    {
        super(listener);
    }

    @Override
    public void executeConnection(final Activity activity)
    {
        // A new task is made on each call and replaces the field, so getTask reflects only the
        // latest upload.
        mPostImageConnectionTask = new PostImageS3ConnectionTask(activity);
        // The task's ConnectionTaskResult is routed back through the listener built by the base
        // class before the task starts.
        ResponseListener<ConnectionTaskResult<String>> listener = buildWrapperListener(activity);
        mPostImageConnectionTask.setResponseListener(listener);
        // No parameters are passed; the task reads its inputs from the enclosing wrapper's fields.
        mPostImageConnectionTask.executeConnection(null);
    }


    /**
     * @param s3MetaCoreResponse the mS3MetaCoreResponse to set
     */
    public void setS3MetaCoreResponse(S3MetaCoreResponse s3MetaCoreResponse) {
        this.mS3MetaCoreResponse = s3MetaCoreResponse;
    }

    /**
     * @param filePath the file path to set.
     */
    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    @Override
    public BaseConnectionTask getTask()
    {
        return mPostImageConnectionTask;
    }

    /**
     * Uploads the file as a multipart form POST to the S3 bucket and returns the uploaded location.
     */
    private class PostImageS3ConnectionTask extends BaseConnectionTask<Void, Void, ConnectionTaskResult<String>>
    {

        public PostImageS3ConnectionTask(Context activityContext)
        {
            super(activityContext);
        }

        @Override
        protected ConnectionTaskResult<String> doInBackground(Void... params)
        {
            // Receives either a result or an error and is returned on every path, including after
            // exceptions.
            final ConnectionTaskResult<String> returnResult = new ConnectionTaskResult<String>();
            String fileName = mFilePath;
            HttpURLConnection conn = null;
            DataOutputStream dos = null;
            FileInputStream fileInputStream = null;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // The boundary separates form parts: five asterisks, the current millisecond count,
            // five asterisks, which makes it unlikely to appear inside the file bytes.
            String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
            int bytesRead;
            byte[] buffer;
            // Read chunk of 1 * 1024 * 1024 = 1,048,576 bytes; the loop below writes each chunk as
            // it is read, so larger files still upload in full.
            int maxBufferSize = 1 * 1024 * 1024;

            File sourceFile = new File(fileName);

            try
            {
                // Opened before the connection, so a missing file throws FileNotFoundException, an
                // IOException, before any request is made.
                fileInputStream = new FileInputStream(sourceFile);
                conn = (HttpURLConnection) new URL(mS3MetaCoreResponse.bucketUrl).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Encoding", "gzip, deflate, br");
                conn.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
                conn.setRequestProperty("locale","en_US");
                conn.setRequestProperty("Accept","application/json, text/plain, image/jpeg, */*");
                conn.setRequestProperty("Connection","keep-alive");
                conn.setRequestProperty("User-Agent","Android Multipart HTTP Client 1.0");
                conn.setRequestProperty("Host","s3.amazonaws.com");
                // This header's boundary must match the one written between the parts below.
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Opening the output stream starts the request body, so every header must be set
                // before this line.
                dos = new DataOutputStream(conn.getOutputStream());

                // Each form field is written as a boundary line, a Content-Disposition header, a
                // blank line, the value, and a line end.
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + "key" + "\""+lineEnd);
                dos.writeBytes(lineEnd);
                // Object key is a folder prefix, the current milliseconds, an underscore, then the
                // file name, so repeated uploads of the same file get distinct keys.
                dos.writeBytes("enterprise-assets/"+ Long.toString(System.currentTimeMillis()) +"_"+ sourceFile.getName());
                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + "AWSAccessKeyId" + "\"" +lineEnd);
                dos.writeBytes(lineEnd);
                dos.writeBytes(mS3MetaCoreResponse.accessKey);
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + "acl" + "\"" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.writeBytes("public-read");
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + "policy" + "\""+  lineEnd);
                dos.writeBytes(lineEnd);
                // Policy and signature come from the metadata response and are written unchanged.
                dos.writeBytes(mS3MetaCoreResponse.policy);
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + "signature" + "\""+lineEnd);
                dos.writeBytes(lineEnd);
                dos.writeBytes(mS3MetaCoreResponse.signature);
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + "success_action_status" + "\"" + lineEnd);
                dos.writeBytes(lineEnd);
                // Asks S3 to reply with status 201 and an XML body, which is the only status
                // treated as success below.
                dos.writeBytes("201");
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + "Content-Type" + "\""+lineEnd);
                dos.writeBytes(lineEnd);
                // The stored content type is fixed to image/jpeg whatever the file really holds.
                dos.writeBytes("image/jpeg");
                dos.writeBytes(lineEnd);

                // The file part is written after all the other fields.
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=" + "\""
                        + sourceFile.getName() + "\""  + "\r\n");
                dos.writeBytes("Content-Type: "+"image/jpeg"+ lineEnd);
                dos.writeBytes(lineEnd);

                // create a buffer of maximum size

                buffer = new byte[maxBufferSize];

                // read file and write it into form...

                bytesRead = fileInputStream.read(buffer);

                while (bytesRead != -1) {

                    dos.write(buffer, 0, bytesRead);

                    bytesRead = fileInputStream.read(buffer);

                }

                // send multipart form data necessary after file data...

                dos.writeBytes(lineEnd);

                // The boundary followed by two hyphens closes the multipart body.
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                dos.flush();
                // The connection is already open from getOutputStream, so this call has no further
                // effect; getResponseCode completes the request and waits for the reply.
                conn.connect();
                final int responseCode = conn.getResponseCode();
                // Only 201 Created counts as success, matching the success_action_status field
                // sent above.
                if (responseCode == HttpURLConnection.HTTP_CREATED)
                {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(conn.getInputStream());

                    doc.getDocumentElement().normalize();

                    // Every PostResponse element is scanned; with several, the last one's Location
                    // wins, and with none the result stays null.
                    NodeList nList = doc.getElementsByTagName("PostResponse");

                    String imageUrlPrefix = null;
                    for (int temp = 0; temp < nList.getLength(); temp++) {

                        Node nNode = nList.item(temp);

                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element eElement = (Element) nNode;

                            imageUrlPrefix = getValue("Location", eElement);
                        }
                    }



                    returnResult.setResult(imageUrlPrefix);
                }
                else
                {
                    // A non-201 reply becomes an error holding the status code and reason phrase.
                    returnResult.setError(new ConnectionTaskError(responseCode, conn.getResponseMessage()));
                    Log.e(TAG, "Error in http connection postImageS3"+conn.getResponseMessage());
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "Error in http connection" + e.toString());
                // IOExceptions, including a missing file or a network failure, map to the generic
                // error code with the exception message.
                returnResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception occurred while calling " + "postImageS3 " + e.getMessage(), e);
                // Any other exception, such as an XML parse error or a missing Location element,
                // also maps to the generic error code.
                returnResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
            }
            finally {
                // The file stream is opened before the connection, so whenever conn is set the
                // stream exists and can be closed here.
                if (conn != null) {
                    try
                    {
                        conn.disconnect();
                        fileInputStream.close();
                        if(dos != null)
                        {
                            dos.close();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Error in http connection " + "postImageS3" + e.toString());
                        // A failure while closing also records a generic error on the result.
                        returnResult.setError(new ConnectionTaskError(ConnectionErrorHandler.GENERIC_ERROR_CODE, e.getMessage()));
                    }
                }
            }

            return returnResult;
        }
    }

    /**
     * Returns the node value of the first child of the first element named tag under element; for
     * a text-only element that is its text, e.g. <Location>x</Location> gives "x".
     */
    private static String getValue(String tag, Element element)
    {
        // If no element named tag exists, item(0) returns null and the chained call throws
        // NullPointerException, which doInBackground turns into a generic error.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }
}
