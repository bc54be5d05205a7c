/* Stand-in for the platform's OTD forest: one named value (info) of a seed. */
package com.cyvonor.otd.forest;

public class OtdNameValueType {

    private final String name;
    private final Object value;

    public OtdNameValueType(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public Object getValue() { return value; }
}
