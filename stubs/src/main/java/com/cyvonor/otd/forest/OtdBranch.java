/* Stand-in for the platform's OTD forest: a wood that also holds flowers (methods). */
package com.cyvonor.otd.forest;

public class OtdBranch extends OtdWood {

    private final OtdFlowerMap flowers = new OtdFlowerMap();

    public OtdBranch(int type, String id, String name, String javaName) {
        super(type, id, name, javaName);
    }

    public OtdFlowerMap getOtdFlowerMap() { return flowers; }

    public void addFlower(OtdFlower flower) { flowers.put(flower.getJavaName(), flower); }
}
