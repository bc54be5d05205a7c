/*
 * Stand-in for the platform's version-control dialogs: the common part of a modal dialog that
 * shows repository objects (name, lock, versions) and, on its OK button, does its version-control
 * step through the active repository's version manager. A failure is shown and the dialog stays.
 */
package com.cyvonor.versioncontrol.view;

import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.VersionManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public abstract class VersionControlDialog extends JDialog {

    protected Collection objects = Collections.EMPTY_LIST;
    protected final JTextField comment = new JTextField(30);
    private final JTextArea text = new JTextArea(8, 50);
    private final JLabel status = new JLabel(" ");

    /** okLabel null: a dialog that only shows, with a Close button. */
    VersionControlDialog(JFrame owner, String title, String okLabel, boolean withComment) {
        super(owner, title, true);
        text.setEditable(false);
        comment.setName("comment");
        JPanel south = new JPanel(new BorderLayout());
        if (withComment) {
            JPanel c = new JPanel();
            c.add(new JLabel("Comment:"));
            c.add(comment);
            south.add(c, BorderLayout.NORTH);
        }
        south.add(status, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        if (okLabel != null) {
            JButton ok = new JButton(okLabel);
            ok.setName("ok");
            ok.addActionListener(e -> {
                try {
                    VersionManager vm = GUIRepositoryManager.getActiveRepository().getVersionManager();
                    for (Object o : objects) {
                        perform(vm, (RepositoryObject) o);
                    }
                    dispose();
                } catch (RepositoryException ex) {
                    status.setText(ex.getMessage());
                }
            });
            buttons.add(ok);
        }
        JButton cancel = new JButton(okLabel == null ? "Close" : "Cancel");
        cancel.setName("cancel");
        cancel.addActionListener(e -> dispose());
        buttons.add(cancel);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
    }

    abstract void perform(VersionManager vm, RepositoryObject object) throws RepositoryException;

    public void setModels(Collection objects) {
        this.objects = new ArrayList(objects);
        StringBuilder b = new StringBuilder();
        try {
            for (Object o : objects) {
                RepositoryObject ro = (RepositoryObject) o;
                String lock = ro.getVersionInfo().getLock();
                b.append(ro.getName()).append(lock == null ? ", not checked out" : ", checked out by " + lock)
                 .append('\n');
                for (Object v : GUIRepositoryManager.getActiveRepository().getVersionManager().getHistory(ro)) {
                    b.append("  version ").append(v).append('\n');
                }
            }
        } catch (RepositoryException ex) {
            status.setText(ex.getMessage());
        }
        text.setText(b.toString());
        pack();
        setLocationRelativeTo(getOwner());
    }

    public void setModel(RepositoryObject object) {
        setModels(Collections.singletonList(object));
    }

    /** The text the dialog shows. */
    public String getText() {
        return text.getText() + status.getText();
    }
}
