/*
 * Runs the example's typed commands for the SQL Server OTD area and reports them on the console.
 * Every call first makes sure the example project has a node in ProjectTree and that OTD elements
 * get their node class, then matches the command. The wizard and the node actions run on the Swing
 * event thread through invokeAndWait, so the command waits for them to return before it lists.
 * Edit and delete first select the named element's node in ProjectExplorer and then hand that same
 * node to the action.
 */
package com.cyvonor.example;

import com.cyvonor.egate.gui.projectexplorer.ProjectExplorer;
import com.cyvonor.egate.gui.projectexplorer.ProjectNode;
import com.cyvonor.egate.gui.projectexplorer.ProjectTree;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;
import com.cyvonor.sqlserver.wizard.NewOtdWizard;
import com.cyvonor.sqlserver.wizard.SqlserverDatabaseOTDNode;
import com.cyvonor.sqlserver.wizard.SqlserverDatabaseOtdDeleteAction;
import com.cyvonor.sqlserver.wizard.SqlserverDatabaseOtdEditAction;

import javax.swing.SwingUtilities;

import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

/** The example's commands for this area: the IDE's New OTD menu item and the OTD node's Edit and Delete. */
class WizardCommands {

    /**
     * Usage text, one line per command with its argument, for the caller to print.
     */
    static String help() {
        return "new                 New > SQL Server OTD in the project: the wizard opens\n"
             + "edit NAME           Edit on the OTD's node: the wizard opens filled from the OTD\n"
             + "delete NAME         Delete on the OTD's node, after a confirmation\n"
             + "list                the project's elements";
    }

    /** Runs the command if it is one of this area's; returns false otherwise. */
    static boolean run(String cmd, String[] words) throws Exception {
        // Set up before the command is matched, so even an unknown command registers the project
        // tree on first use.
        Project project = projectTree();
        // menu items run on the event thread, as in the IDE
        if (cmd.equals("new")) {
            SwingUtilities.invokeAndWait(() -> NewOtdWizard.start(project));
            list(project);
        } else if (cmd.equals("edit") && words.length == 2) {
            // Throws IllegalArgumentException for an unknown name before anything reaches the
            // event thread.
            Node node = select(project, words[1]);
            SwingUtilities.invokeAndWait(() ->
                    SystemAction.get(SqlserverDatabaseOtdEditAction.class).performAction(new Node[] {node}));
            list(project);
        } else if (cmd.equals("delete") && words.length == 2) {
            Node node = select(project, words[1]);
            SwingUtilities.invokeAndWait(() ->
                    SystemAction.get(SqlserverDatabaseOtdDeleteAction.class).performAction(new Node[] {node}));
            // Unlike new and edit, no listing follows here; the user lists after answering the
            // confirmation dialog.
            System.out.println("confirm in the dialog, then 'list'");
        } else if (cmd.equals("list")) {
            list(project);
        } else {
            // Tells the caller the command belongs to another area, so it can try elsewhere.
            return false;
        }
        return true;
    }

    /** The explorer's tree for the example project: its node, and OTD nodes made by the plug-in's node class. */
    private static Project projectTree() {
        Project project = ExampleProject.getProject();
        // A missing repository node marks the first call; the check keeps the node and the class
        // registration from being made again.
        if (ProjectTree.getRepositoryNode(project) == null) {
            ProjectTree.putRepositoryNode(project, new ProjectNode(project));
            ProjectTree.registerNodeClass(SqlserverDatabaseObjectTypeDefinition.class, SqlserverDatabaseOTDNode.class);
        }
        return project;
    }

    /** Selects the element's node in the explorer, as a click on it does. */
    private static Node select(Project project, String name) throws Exception {
        ProjectElement pe = project.getProjectElement(name);
        if (pe == null) {
            throw new IllegalArgumentException("no element " + name + " in " + project.getName());
        }
        Node node = ProjectTree.getRepositoryNode(pe);
        ProjectExplorer.setSelectedNode(node);
        return node;
    }

    /**
     * Prints the project name, then one line per element such as "  NAME (TYPE, 2 version(s)):
     * CHILD1 CHILD2", where the colon part appears only when the element's node has children.
     */
    private static void list(Project project) throws Exception {
        System.out.println(project.getName() + ":");
        for (ProjectElement pe : project.getProjectElements()) {
            Node node = ProjectTree.getRepositoryNode(pe);
            StringBuilder children = new StringBuilder();
            // An element with no node in the tree is treated as having no children, so it still
            // gets its line.
            for (Node child : node == null ? new Node[0] : node.getChildren().getNodes()) {
                children.append(' ').append(child.getName());
            }
            System.out.println("  " + pe.getName() + " (" + pe.getProjectElementType() + ", "
                    + pe.getVersionInfo().getVersions().size() + " version(s))" + (children.length() > 0 ? ":" + children : ""));
        }
    }
}
