/* Stand-in for the platform's cookie that opens an OTD from a business-process image. */
package com.cyvonor.otdwizard.common;

import com.cyvonor.model.common.ProjectElement;

import org.openide.nodes.Node;

public class OtdBpiOpenCookie implements Node.Cookie {
    private final ProjectElement element;

    public OtdBpiOpenCookie(ProjectElement element) {
        this.element = element;
    }
}
