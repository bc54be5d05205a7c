/* Stand-in for the platform's factory of OTD reload cookies. */
package com.cyvonor.otdwizard.common;

import com.cyvonor.model.common.ProjectElement;

public class OtdReloadCookieFactory {
    public static OtdReloadCookie newInstance(final ProjectElement pe) {
        return new OtdReloadCookie() {
        };
    }
}
