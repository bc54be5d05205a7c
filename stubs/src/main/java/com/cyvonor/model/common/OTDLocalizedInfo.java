/* Stand-in for the platform's localized information of an OTD (one per locale). */
package com.cyvonor.model.common;

public class OTDLocalizedInfo {

    private final String locale;
    private final ObjectTypeDefinition otd;

    public OTDLocalizedInfo(String locale, ObjectTypeDefinition otd) {
        this.locale = locale;
        this.otd = otd;
    }

    public String getLocale() { return locale; }

    public ObjectTypeDefinition getObjectTypeDefinition() { return otd; }
}
