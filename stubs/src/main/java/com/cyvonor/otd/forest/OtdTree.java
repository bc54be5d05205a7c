/* Stand-in for the platform's OTD forest: a tree (a class of the OTD), with children and flowers. */
package com.cyvonor.otd.forest;

public class OtdTree extends OtdBranch implements OtdTrunk {

    public OtdTree(String id, String name, String javaName) {
        super(TREE, id, name, javaName);
    }
}
