/*
 * Stand-in for the IDE's project tree: the repository it shows (the connected one) and the tree
 * node shown for a repository object. A project element without a node gets one from the node
 * class registered for its type, under its project's node.
 */
package com.cyvonor.egate.gui.projectexplorer;

import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryObject;

import org.openide.nodes.Node;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ProjectTree {

    private static final Map<RepositoryObject, Node> NODES = new WeakHashMap<>();
    private static final Map<Class<?>, Class<? extends Node>> NODE_CLASSES = new HashMap<>();

    public static Repository getConnectRepository() { return GUIRepositoryManager.getActiveRepository(); }

    public static Node getRepositoryNode(RepositoryObject object) {
        Node node = NODES.get(object);
        for (Map.Entry<Class<?>, Class<? extends Node>> e : NODE_CLASSES.entrySet()) {
            if (node == null && e.getKey().isInstance(object)) {
                try {
                    node = e.getValue().getConstructor(ProjectElement.class).newInstance(object);
                    Node parent = NODES.get(((ProjectElement) object).getParentProject());
                    if (parent != null) {
                        parent.getChildren().add(new Node[] {node});
                    }
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
                NODES.put(object, node);
            }
        }
        return node;
    }

    public static void putRepositoryNode(RepositoryObject object, Node node) { NODES.put(object, node); }

    /** The plug-in's registration: the node class (constructor taking the element) for a type of element. */
    public static void registerNodeClass(Class<?> elementType, Class<? extends Node> nodeClass) {
        NODE_CLASSES.put(elementType, nodeClass);
    }
}
