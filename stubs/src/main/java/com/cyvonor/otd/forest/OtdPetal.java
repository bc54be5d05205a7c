/* Stand-in for the platform's OTD forest: a petal is a parameter of a flower (method). */
package com.cyvonor.otd.forest;

public class OtdPetal {

    private final String javaName;
    private final String javaType;

    public OtdPetal(String javaName, String javaType) {
        this.javaName = javaName;
        this.javaType = javaType;
    }

    public String getJavaName() { return javaName; }
    public String getJavaType() { return javaType; }
}
