/* Stand-in for the platform's installed module (an adapter's module, e.g. "SQLSERVERADAPTER"). */
package com.cyvonor.model.common;

public class Module {

    private final String name;

    public Module(String name) { this.name = name; }

    public String getName() { return name; }
}
