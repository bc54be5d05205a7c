/*
 * Stand-in for the IDE's project tree: the repository it shows (the connected one) and the tree
 * node shown for a repository object.
 */
package com.cyvonor.egate.gui.projectexplorer;

import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryObject;

import org.openide.nodes.Node;

import java.util.Map;
import java.util.WeakHashMap;

public class ProjectTree {

    private static final Map<RepositoryObject, Node> NODES = new WeakHashMap<>();

    public static Repository getConnectRepository() { return GUIRepositoryManager.getActiveRepository(); }

    public static Node getRepositoryNode(RepositoryObject object) { return NODES.get(object); }

    public static void putRepositoryNode(RepositoryObject object, Node node) { NODES.put(object, node); }
}
