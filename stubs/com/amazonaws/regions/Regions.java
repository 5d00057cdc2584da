// Stand-in for com.amazonaws.regions.Regions of the AWS Android SDK: only the region the code names.
package com.amazonaws.regions;

public enum Regions {
    EU_WEST_1
}
