package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for Amazon S3's client, which can't be pointed anywhere but Amazon: it stores each
 * object's bytes as the file folder/bucket/key on this machine, the folder from the Java system
 * property designer.s3.folder (default: s3 in the temporary folder).
 */
public class AmazonS3Client {

  public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
  }

  /**
   * Returns nothing and throws IOException, where the SDK returns a PutObjectResult and throws
   * unchecked AmazonClientException, and the metadata is ignored.
   */
  public void putObject(PutObjectRequest request) throws IOException {
    File folder = new File(System.getProperty("designer.s3.folder",
                                              new File(System.getProperty("java.io.tmpdir"), "s3").getPath()));
    File file = new File(new File(folder, request.getBucketName()), request.getKey());
    file.getParentFile().mkdirs();
    try (InputStream input = request.getInputStream()) {
      Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
