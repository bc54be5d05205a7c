/* Stand-in for the platform's OTD forest: the origin, the seeds an OTD was built from, by name. */
package com.cyvonor.otd.forest;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class OtdOrigin {

    private final Map<String, OtdSeed> seeds = new LinkedHashMap<>();

    public OtdSeed getOtdSeed(String name) { return seeds.get(name); }

    /** Adds the seed, replacing one of the same name; returns the replaced seed or null. */
    public OtdSeed addOtdSeed(OtdSeed seed) { return seeds.put(seed.getName(), seed); }

    public OtdSeed removeOtdSeed(String name) { return seeds.remove(name); }

    public Collection<OtdSeed> getOtdSeeds() { return seeds.values(); }
}
