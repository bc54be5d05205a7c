package com.cyvonor.sqlserver.wizard;

import java.awt.Dialog;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * The tests' dialog displayer (META-INF/services): opens no window, answers every notification
 * with OK and prints it.
 */
public class AnsweringDialogDisplayer extends DialogDisplayer {
    public Object notify(NotifyDescriptor d) {
        System.out.println("dialog: " + d.getMessage());
        // The OK answer covers confirmations as well, so any code path that asks the user always
        // proceeds as if accepted.
        return NotifyDescriptor.OK_OPTION;
    }

    public Dialog createDialog(DialogDescriptor d) {
        throw new UnsupportedOperationException("tests open no dialogs");
    }
}
