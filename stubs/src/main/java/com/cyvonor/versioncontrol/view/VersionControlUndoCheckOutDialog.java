/* Stand-in for the platform's version-control dialog "Undo Check Out": does it through the repository's version manager. */
package com.cyvonor.versioncontrol.view;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.VersionManager;

import javax.swing.JFrame;

public class VersionControlUndoCheckOutDialog extends VersionControlDialog {

    public VersionControlUndoCheckOutDialog(JFrame owner) {
        super(owner, "Undo Check Out", "Undo", false);
    }

    void perform(VersionManager vm, RepositoryObject object) throws RepositoryException {
        vm.undoCheckOut(object);
    }
}
