/* Stand-in for the platform's version-control dialog "Check Out": does it through the repository's version manager. */
package com.cyvonor.versioncontrol.view;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.VersionManager;

import javax.swing.JFrame;

public class VersionControlCheckOutDialog extends VersionControlDialog {

    public VersionControlCheckOutDialog(JFrame owner) {
        super(owner, "Check Out", "Check Out", false);
    }

    void perform(VersionManager vm, RepositoryObject object) throws RepositoryException {
        vm.checkOut(object);
    }
}
