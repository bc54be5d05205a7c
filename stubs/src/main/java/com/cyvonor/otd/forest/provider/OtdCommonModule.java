/* Stand-in for the platform's OTD module: gives the OTD context of a repository (one per repository). */
package com.cyvonor.otd.forest.provider;

import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.repository.Repository;

import java.util.Map;
import java.util.WeakHashMap;

public class OtdCommonModule {

    private static final Map<Repository, OtdContext> CONTEXTS = new WeakHashMap<>();

    public static synchronized OtdContext getOtdContext(Repository repository, ClassLoader loader) {
        return CONTEXTS.computeIfAbsent(repository, r -> new OtdContext(r, loader));
    }
}
