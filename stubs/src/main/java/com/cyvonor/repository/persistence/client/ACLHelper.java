/*
 * Stand-in for the platform repository's access control list of an object. The encoded form is a
 * comma-separated list of the users who may write; null or empty means everyone may.
 */
package com.cyvonor.repository.persistence.client;

import java.util.Arrays;

public class ACLHelper {

    private String encoded = "";

    public String getEncodedString() { return encoded; }

    public void setEncodedString(String encoded) { this.encoded = encoded; }

    public boolean isWritable(String user) {
        return encoded == null || encoded.isEmpty() || Arrays.asList(encoded.split(",")).contains(user);
    }
}
