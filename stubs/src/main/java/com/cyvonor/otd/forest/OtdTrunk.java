/* Stand-in for the platform's OTD forest: a top tree of an OTD. */
package com.cyvonor.otd.forest;

public interface OtdTrunk {
    String getId();
    String getName();
    String getJavaName();
}
