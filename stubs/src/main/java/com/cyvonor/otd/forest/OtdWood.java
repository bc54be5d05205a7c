/*
 * Stand-in for the platform's OTD forest node ("wood"): a node of an OTD tree with an id, a name,
 * a Java name and type, children, and read/write access.
 */
package com.cyvonor.otd.forest;

public class OtdWood {

    public static final int TREE = 1;
    public static final int BRANCH = 2;
    public static final int LEAF = 3;
    public static final int VINE = 4;
    public static final int FLOWER = 5;

    public static final int ACCESS_READ = 1;
    public static final int ACCESS_WRITE = 2;

    private final int type;
    private final String id;
    private final String name;
    private String javaName;
    private String javaType;
    private boolean repeated;
    private boolean optional;
    private int access = ACCESS_READ | ACCESS_WRITE;
    private final OtdWoodList children = new OtdWoodList();

    public OtdWood(int type, String id, String name, String javaName) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.javaName = javaName;
    }

    public int getType() { return type; }
    public String getId() { return id; }
    public String getName() { return name; }
    public String getJavaName() { return javaName; }
    public void setJavaName(String javaName) { this.javaName = javaName; }
    public String getJavaType() { return javaType; }
    public void setJavaType(String javaType) { this.javaType = javaType; }
    public boolean isRepeated() { return repeated; }
    public void setRepeated(boolean repeated) { this.repeated = repeated; }
    public boolean isOptional() { return optional; }
    public void setOptional(boolean optional) { this.optional = optional; }
    public void setAccess(int access) { this.access = access; }
    public boolean hasAccess(int mode) { return (access & mode) == mode; }

    public OtdWoodList getChildren() { return children; }

    public OtdWood getFirstChild() { return children.isEmpty() ? null : children.get(0); }

    public void addChild(OtdWood child) { children.add(child); }

    public String toString() { return name; }
}
