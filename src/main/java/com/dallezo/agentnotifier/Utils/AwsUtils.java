/*
 * Builds the S3 transfer client from system properties and keeps one instance for the whole
 * process. The endpoint is read on every call, and the client is rebuilt only when the endpoint
 * has changed since the last build.
 */
package com.dallezo.agentnotifier.Utils;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * The S3 transfers of the chat attachments.
 */
public class AwsUtils {
    /** Setting (system property) with the S3 endpoint; {@link #S3_ENDPOINT} when unset */
    public static final String S3_ENDPOINT_SETTING = "agentnotifier.s3_endpoint";
    public static final String S3_ENDPOINT = "https://s3.amazonaws.com";
    /** Settings with the S3 credentials */
    public static final String S3_ACCESS_KEY_SETTING = "agentnotifier.s3_access_key";
    public static final String S3_SECRET_KEY_SETTING = "agentnotifier.s3_secret_key";

    /**
     * The cached client and the endpoint it was built for, read and written only inside the
     * synchronized getter.
     */
    private static TransferUtility sTransferUtility;
    private static String sEndpoint;

    /**
     * @return the S3 endpoint, without a trailing slash
     */
    public static String getS3Endpoint() {
        String endpoint = System.getProperty(S3_ENDPOINT_SETTING, S3_ENDPOINT);
        return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    public static synchronized TransferUtility getTransferUtility(Context context) {
        String endpoint = getS3Endpoint();
        // Credentials are read only during a rebuild, so changing the keys alone keeps the old
        // client.
        if (sTransferUtility == null || !endpoint.equals(sEndpoint)) {
            AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(
                    System.getProperty(S3_ACCESS_KEY_SETTING, "YOUR_AWS_ACCESS_KEY"),
                    System.getProperty(S3_SECRET_KEY_SETTING, "YOUR_AWS_SECRET_KEY")));
            s3Client.setEndpoint(endpoint);
            // Path-style access puts the bucket in the URL path rather than the host name.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            // Given the application context, so the static field never holds an activity.
            sTransferUtility = new TransferUtility(s3Client, context.getApplicationContext());
            sEndpoint = endpoint;
        }
        return sTransferUtility;
    }
}
