/* Stand-in for the platform's OTD forest: a thorn is an exception a flower (method) throws. */
package com.cyvonor.otd.forest;

public class OtdThorn {

    private final String javaName;
    private final String javaType;

    public OtdThorn(String javaName, String javaType) {
        this.javaName = javaName;
        this.javaType = javaType;
    }

    public String getJavaName() { return javaName; }
    public String getJavaType() { return javaType; }
}
