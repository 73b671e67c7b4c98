package com.amazonaws.regions;

/**
 * Stand-in for the AWS SDK's regions: the one that the code names.
 */
public enum Regions {
  US_EAST_1
}
