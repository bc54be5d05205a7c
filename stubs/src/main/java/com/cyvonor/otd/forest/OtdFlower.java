/*
 * Stand-in for the platform's OTD forest: a flower is a method of a tree; its petals are the
 * parameters, its thorns the exceptions, its Java type the return type.
 */
package com.cyvonor.otd.forest;

public class OtdFlower extends OtdWood {

    private final OtdPetalList petals = new OtdPetalList();
    private final OtdThornMap thorns = new OtdThornMap();

    public OtdFlower(String id, String javaName, String returnType) {
        super(FLOWER, id, javaName, javaName);
        setJavaType(returnType);
    }

    public OtdPetalList getPetalList() { return petals; }

    public OtdThornMap getOtdThornMap() { return thorns; }

    public void addPetal(OtdPetal petal) { petals.add(petal); }

    public void addThorn(OtdThorn thorn) { thorns.put(thorn.getJavaType(), thorn); }
}
