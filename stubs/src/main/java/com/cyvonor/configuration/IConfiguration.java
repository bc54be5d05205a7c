// Stands in for the platform's configuration API: a tree of sections and parameters (a
// connector template, a link's configuration or project information).
package com.cyvonor.configuration;

public interface IConfiguration {

    /** The named sub-section; null when there is none. */
    IConfiguration getSection(String name);

    /** The named parameter of this section; null when there is none. */
    Parameter getParameter(String name);

    /** The values as text, one "section/.../parameter=value" line each. */
    String getAsString();
}
