/* Stand-in for the platform's OTD editor application: opens, finds and reloads the editor windows
 * of OTDs by project path, and shows errors. */
package com.cyvonor.otdeditor.app;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otdeditor.view.OtdObjectTopComponent;

import java.util.HashMap;
import java.util.Map;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class OtdMainApp {
    private static final Map editors = new HashMap(); // path -> OtdObjectTopComponent

    /** Creates the OTD's editor window; opens it when launch is true. */
    public static Object startOtdApp(boolean launch, String path, ObjectTypeDefinition otd) {
        OtdObjectTopComponent tc = new OtdObjectTopComponent(path);
        editors.put(path, tc);
        if (launch) {
            tc.open();
            tc.requestActive();
        }
        return tc;
    }

    public static OtdObjectTopComponent getOtdTopComponent(String path) {
        OtdObjectTopComponent tc = (OtdObjectTopComponent) editors.get(path);
        return tc != null && tc.isOpened() ? tc : null;
    }

    public static void reloadOTD(String path, ObjectTypeDefinition otd, OtdMetaContainer container) {
        OtdObjectTopComponent tc = (OtdObjectTopComponent) editors.get(path);
        if (tc != null) {
            tc.showTrees(String.valueOf(container.getTopTrees()));
        }
    }

    public static void displayError(Exception e) {
        displayError(e, e.toString());
    }

    public static void displayError(Exception e, String msg) {
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg + "\n" + e,
                NotifyDescriptor.ERROR_MESSAGE));
    }
}
