/* Stand-in for the platform's connectivity-map partner marker (what a link end can talk to). */
package com.cyvonor.model.common;

public interface CMPartner {
}
