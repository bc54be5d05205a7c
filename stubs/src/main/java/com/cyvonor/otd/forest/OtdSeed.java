/* Stand-in for the platform's OTD forest: a named seed of an OTD's origin, a map of infos. */
package com.cyvonor.otd.forest;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class OtdSeed {

    private final String name;
    private final Map<String, OtdNameValueType> infos = new LinkedHashMap<>();

    public OtdSeed(String name) { this.name = name; }

    public String getName() { return name; }

    public OtdNameValueType getOtdSeedInfo(String info) { return infos.get(info); }

    public void addOtdSeedInfo(String info, Object value) {
        infos.put(info, new OtdNameValueType(info, value));
    }

    public Collection<OtdNameValueType> getOtdSeedInfos() { return infos.values(); }
}
