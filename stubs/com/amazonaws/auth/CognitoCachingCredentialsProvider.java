package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Plain stand-in for Amazon Cognito's credentials provider (sign-in), which can't be had here:
 * the stand-in S3 client needs no credentials.
 */
public class CognitoCachingCredentialsProvider {

  /**
   * All arguments are ignored, and no identity is fetched.
   */
  public CognitoCachingCredentialsProvider(Context context, String identityPoolId,
                                           Regions region) {
  }
}
