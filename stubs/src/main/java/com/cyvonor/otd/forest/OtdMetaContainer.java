/*
 * Stand-in for the platform's OTD container: an OTD's name, type (its code generator class),
 * package, origin (seeds) and grove (trees).
 */
package com.cyvonor.otd.forest;

public class OtdMetaContainer {

    private String otdName;
    private String otdType;
    private String packageName;
    private OtdOrigin origin = new OtdOrigin();
    private OtdGrove grove;

    public OtdMetaContainer(String otdName, String otdType) {
        this.otdName = otdName;
        this.otdType = otdType;
    }

    public String getOtdName() { return otdName; }
    public void setOtdName(String otdName) { this.otdName = otdName; }
    public String getOtdType() { return otdType; }
    public void setOtdType(String otdType) { this.otdType = otdType; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public OtdOrigin getOtdOrigin() { return origin; }
    public void setOtdOrigin(OtdOrigin origin) { this.origin = origin; }
    public OtdGrove getOtdGrove() { return grove; }
    public void setOtdGrove(OtdGrove grove) { this.grove = grove; }

    /** The grove's top trees, or null without a grove. */
    public OtdWoodList getTopTrees() { return grove == null ? null : grove.getTrees(); }
}
