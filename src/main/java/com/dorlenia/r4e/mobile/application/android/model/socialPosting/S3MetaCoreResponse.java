package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

/**
 * Plain public fields with no annotations. Each stays null until assigned.
 */
public class S3MetaCoreResponse {

    public String path;
    public String policy;
    public String signature;
    public String accessKey;
    public String bucketUrl;
}
