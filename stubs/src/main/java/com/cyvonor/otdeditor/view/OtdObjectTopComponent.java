/* Stand-in for the platform's OTD editor window: a top component that shows the OTD's path and
 * trees. */
package com.cyvonor.otdeditor.view;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.windows.TopComponent;

public class OtdObjectTopComponent extends TopComponent {
    private final JTextArea text = new JTextArea();

    public OtdObjectTopComponent(String path) {
        setName(path);
        setLayout(new BorderLayout());
        text.setEditable(false);
        add(new JScrollPane(text), BorderLayout.CENTER);
        text.setText(path);
        setPreferredSize(new Dimension(400, 300));
    }

    public int getPersistenceType() {
        return PERSISTENCE_NEVER;
    }

    /** Shows the OTD's trees under its path. */
    public void showTrees(String trees) {
        text.setText(getName() + "\n" + trees);
    }
}
