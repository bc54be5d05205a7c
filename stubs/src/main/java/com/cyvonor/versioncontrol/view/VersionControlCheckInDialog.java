/* Stand-in for the platform's version-control dialog "Check In": does it through the repository's version manager. */
package com.cyvonor.versioncontrol.view;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.VersionManager;

import javax.swing.JFrame;

public class VersionControlCheckInDialog extends VersionControlDialog {

    public VersionControlCheckInDialog(JFrame owner) {
        super(owner, "Check In", "Check In", true);
    }

    void perform(VersionManager vm, RepositoryObject object) throws RepositoryException {
        vm.checkIn(object, comment.getText());
    }
}
