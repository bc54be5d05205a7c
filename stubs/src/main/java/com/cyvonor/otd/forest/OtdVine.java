/* Stand-in for the platform's OTD forest: a wood that refers to another wood. */
package com.cyvonor.otd.forest;

public class OtdVine extends OtdWood {

    private final OtdWood ref;

    public OtdVine(String id, String name, String javaName, OtdWood ref) {
        super(VINE, id, name, javaName);
        this.ref = ref;
    }

    public OtdWood getRef() { return ref; }
}
