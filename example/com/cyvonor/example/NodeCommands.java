package com.cyvonor.example;

import com.cyvonor.editor.javamodel.IClassDeclaration;
import com.cyvonor.editor.javamodel.JavaModel;
import com.cyvonor.editor.javamodel.beans.IBeanInfo;
import com.cyvonor.editor.javamodel.beans.IBeanProperty;
import com.cyvonor.editor.javamodel.beans.NodeProviderCookie;
import com.cyvonor.egate.gui.projectexplorer.ProjectExplorer;
import com.cyvonor.egate.gui.projectexplorer.ProjectTree;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.sqlserver.wizard.SqlserverDatabaseOTDNode;
import com.cyvonor.sqlserver.wizard.VersionControlCheckInAction;
import com.cyvonor.sqlserver.wizard.VersionControlCheckOutAction;
import com.cyvonor.sqlserver.wizard.VersionControlHistoryAction;
import com.cyvonor.sqlserver.wizard.VersionControlUndoCheckOutAction;
import com.cyvonor.versioncontrol.view.VersionControlDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.openide.nodes.Node;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * The example's commands for this area: the OTD's node as the project explorer shows it, the
 * collaboration editor's view of the OTD, and the version-control actions run from the node's
 * menu (the dialog opens; the example presses its button as the user would).
 */
class NodeCommands {

    /** The explorer window whose activated node is the selection the actions read. */
    private static TopComponent explorer;

    static String help() {
        return "show NAME                       the OTD's node (tooltip, children, actions) and its beans\n"
             + "checkout|checkin|undo|history NAME   the version-control action on the OTD's node: its dialog\n"
             + "                                opens, its button is pressed; then the OTD's lock and versions";
    }

    /** Runs the command if it is one of this area's; returns false otherwise. */
    static boolean run(String cmd, String[] words) throws Exception {
        Class action;
        switch (cmd) {
            case "show": show(node(words)); return true;
            case "checkin": action = VersionControlCheckInAction.class; break;
            case "checkout": action = VersionControlCheckOutAction.class; break;
            case "undo": action = VersionControlUndoCheckOutAction.class; break;
            case "history": action = VersionControlHistoryAction.class; break;
            default: return false;
        }
        SqlserverDatabaseOTDNode node = node(words);
        select(node);
        runAction((CallableSystemAction) SystemAction.get(action));
        ProjectElement pe = node.getProjectElement();
        String lock = pe.getVersionInfo().getLock();
        System.out.println(pe.getName() + ": " + (lock == null ? "not checked out" : "checked out by " + lock));
        for (Object v : pe.getVersionInfo().getVersions()) {
            System.out.println("  version " + v);
        }
        return true;
    }

    /** The OTD's node in the project tree (made the first time). */
    static SqlserverDatabaseOTDNode node(String[] words) throws Exception {
        if (words.length < 2) {
            throw new IllegalArgumentException("give the OTD's name");
        }
        ProjectElement pe = ExampleProject.getProject().getProjectElement(words[1]);
        if (pe == null) {
            throw new IllegalArgumentException("no OTD " + words[1] + " in " + ExampleProject.getProject().getName());
        }
        Node node = ProjectTree.getRepositoryNode(pe);
        if (!(node instanceof SqlserverDatabaseOTDNode)) {
            node = new SqlserverDatabaseOTDNode(pe);
            ProjectTree.putRepositoryNode(pe, node);
        }
        return (SqlserverDatabaseOTDNode) node;
    }

    static void select(Node node) {
        if (explorer == null) {
            explorer = new TopComponent();
            explorer.setName("Project Explorer");
        }
        ProjectExplorer.setSelectedNode(node);
        explorer.setActivatedNodes(new Node[] {node});
        explorer.requestActive();
    }

    static void show(SqlserverDatabaseOTDNode node) throws Exception {
        System.out.println("node " + node.getDisplayName() + " (" + node.getShortDescription() + ")");
        for (Node child : node.getChildren().getNodes()) {
            StringBuilder props = new StringBuilder();
            for (Node.PropertySet set : child.getPropertySets()) {
                for (Node.Property p : set.getProperties()) {
                    if (!p.getName().equals("class")) {
                        props.append(' ').append(p.getName()).append('=').append(p.getValue());
                    }
                }
            }
            System.out.println("  " + child.getClass().getSimpleName() + " " + child.getDisplayName() + props);
        }
        StringBuilder actions = new StringBuilder("  actions:");
        for (SystemAction a : node.getActions()) {
            actions.append(a == null ? " |" : " [" + a.getName() + "]");
        }
        System.out.println(actions);
        NodeProviderCookie provider = node.getCookie(NodeProviderCookie.class);
        JavaModel model = new JavaModel();
        provider.initialize(model);
        for (String root : provider.getOTDRoots()) {
            String id = provider.getOTDRootID(root);
            showBean(model, provider.getJavaName(id), provider.getFirstBeanInfo(id));
        }
    }

    /** A bean as the collaboration editor declares it: its properties, then its methods. */
    static void showBean(JavaModel model, String className, IBeanInfo info) throws Exception {
        IClassDeclaration decl = model.createClassDeclaration(className);
        info.populateMethods(decl);
        System.out.println("bean " + className);
        for (Object o : info.getBeanProperties()) {
            IBeanProperty p = (IBeanProperty) o;
            System.out.println("  property " + p);
            p.createMethodsFromProperty(decl);
        }
        for (Object m : decl.getMethodList()) {
            System.out.println("  method " + m);
        }
        for (Object o : info.getBeanProperties()) {
            IBeanProperty p = (IBeanProperty) o;
            if (p.getPropertyBeanInfo() != null) {
                showBean(model, p.getFullClassName(), p.getPropertyBeanInfo());
            }
        }
    }

    /** Runs the action as its menu item does, then presses the dialog's button as the user would. */
    static void runAction(CallableSystemAction action) throws Exception {
        System.out.println(action.getName() + (action.isEnabled() ? "" : " (disabled)"));
        if (!action.isEnabled()) {
            return;
        }
        EventQueue.invokeLater(() -> action.actionPerformed(new ActionEvent(explorer, ActionEvent.ACTION_PERFORMED, null)));
        VersionControlDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof VersionControlDialog && w.isShowing()) {
                    dialog = (VersionControlDialog) w;
                }
            }
        }
        if (dialog == null) {
            System.out.println("no dialog opened");
            return;
        }
        VersionControlDialog d = dialog;
        System.out.println("dialog " + d.getTitle() + ":\n" + d.getText());
        EventQueue.invokeAndWait(() -> {
            JTextField comment = (JTextField) find(d, "comment");
            if (comment != null) {
                comment.setText("checked in from the example");
            }
            AbstractButton ok = (AbstractButton) find(d, "ok");
            ((AbstractButton) (ok != null ? ok : find(d, "cancel"))).doClick();
        });
        EventQueue.invokeAndWait(() -> { });
        if (d.isShowing()) {
            System.out.println("dialog still open: " + d.getText());
            EventQueue.invokeAndWait(() -> ((AbstractButton) find(d, "cancel")).doClick());
        }
    }

    /** The dialog's component of this name, or null. */
    static Component find(Container c, String name) {
        for (Component comp : c.getComponents()) {
            Component found = name.equals(comp.getName()) ? comp
                              : comp instanceof Container ? find((Container) comp, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
