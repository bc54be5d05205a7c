/* Stand-in for the platform's cookie that reloads an OTD's node and editor from the repository. */
package com.cyvonor.otdwizard.common;

import org.openide.nodes.Node;

public interface OtdReloadCookie extends Node.Cookie {
}
