/* Stand-in for the business-process editor's cookie (platform): the icons a node shows in a business process. */
package com.cyvonor.bpms.common.integration.cookie.impl;

import java.awt.Image;

import org.openide.nodes.Node;

public class BusinessProcessImageSupport implements Node.Cookie {

    private Image receiveIcon;
    private Image requestResponseIcon;

    public void setReceiveIcon(Image icon) {
        receiveIcon = icon;
    }

    public void setRequestResponseIcon(Image icon) {
        requestResponseIcon = icon;
    }
}
