/* Stand-in for the platform's version-control dialog "Version History": shows an object's lock and versions. */
package com.cyvonor.versioncontrol.view;

import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.VersionManager;

import javax.swing.JFrame;

public class VersionControlHistoryDialog extends VersionControlDialog {

    public VersionControlHistoryDialog(JFrame owner) {
        super(owner, "Version History", null, false);
    }

    void perform(VersionManager vm, RepositoryObject object) {
    }
}
