/* Stand-in for the platform's OTD forest: the grove holds an OTD's top trees and its Java name. */
package com.cyvonor.otd.forest;

public class OtdGrove {

    private String javaName;
    private final OtdWoodList trees = new OtdWoodList();

    public OtdGrove(String javaName) { this.javaName = javaName; }

    public String getJavaName() { return javaName; }
    public void setJavaName(String javaName) { this.javaName = javaName; }

    public OtdWoodList getTrees() { return trees; }

    public void addTree(OtdTree tree) { trees.add(tree); }

    /** The top tree with this id, else the one with this name, else null. */
    public OtdTree getTopTree(String idOrName) {
        for (OtdWood w : trees) {
            if (w.getId().equals(idOrName)) {
                return (OtdTree) w;
            }
        }
        return getTopTreeByName(idOrName);
    }

    public OtdTree getTopTreeByName(String name) {
        for (OtdWood w : trees) {
            if (w.getName().equals(name)) {
                return (OtdTree) w;
            }
        }
        return null;
    }
}
