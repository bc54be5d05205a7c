/*
 * Stand-in for the platform's OTD XML helper. The platform caches each OTD's XML form; this
 * in-memory host keeps no such cache (containers stay live), so there is nothing to drop.
 */
package com.cyvonor.otd.forest.provider;

import com.cyvonor.model.common.ObjectTypeDefinition;

public class OtdXMLUtil {

    public static void removeFromCache(ObjectTypeDefinition otd) {
    }
}
