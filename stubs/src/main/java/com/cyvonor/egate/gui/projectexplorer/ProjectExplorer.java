/* Stand-in for the platform's project explorer: holds the node the user selected in the tree. */
package com.cyvonor.egate.gui.projectexplorer;

import org.openide.nodes.Node;

public class ProjectExplorer {
    private static Node selected;

    public static Node getSelectedNode() {
        return selected;
    }

    /** What a click in the explorer tree does. */
    public static void setSelectedNode(Node node) {
        selected = node;
    }
}
