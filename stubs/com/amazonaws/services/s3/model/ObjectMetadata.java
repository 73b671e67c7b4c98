package com.amazonaws.services.s3.model;

/**
 * Stand-in for Amazon S3's object metadata: the values that the code sets.
 */
public class ObjectMetadata {

  public static final String AES_256_SERVER_SIDE_ENCRYPTION = "AES256";

  /**
   * These values are only stored, with no getters to read them back.
   */
  private String contentType;
  private long contentLength;
  private String sseAlgorithm;

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setContentLength(long contentLength) {
    this.contentLength = contentLength;
  }

  public void setSSEAlgorithm(String sseAlgorithm) {
    this.sseAlgorithm = sseAlgorithm;
  }
}
