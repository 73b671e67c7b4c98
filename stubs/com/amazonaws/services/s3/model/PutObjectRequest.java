package com.amazonaws.services.s3.model;

import java.io.InputStream;

/**
 * Stand-in for Amazon S3's put request: an object's bucket, key, bytes and metadata.
 */
public class PutObjectRequest {

  private final String bucketName;
  private final String key;
  private final InputStream inputStream;

  public PutObjectRequest(String bucketName, String key, InputStream inputStream,
                          ObjectMetadata metadata) {
    // The metadata argument is dropped, unlike the SDK, which keeps it.
    this.bucketName = bucketName;
    this.key = key;
    this.inputStream = inputStream;
  }

  public String getBucketName() {
    return bucketName;
  }

  public String getKey() {
    return key;
  }

  public InputStream getInputStream() {
    return inputStream;
  }
}
