/* Stand-in for the platform's cookie that tells whether something may be dropped on a node. */
package com.cyvonor.egate.gui.projectexplorer;

import org.openide.nodes.Node;

public interface ProjectElementDropCookie extends Node.Cookie {
    boolean canDrop();
}
