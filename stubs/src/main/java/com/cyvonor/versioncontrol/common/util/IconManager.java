/* Stand-in for the platform's version-control icon manager, which badges a project element's icon
 * with its version status; this stand-in keeps no status badges and gives the icon as it is. */
package com.cyvonor.versioncontrol.common.util;

import com.cyvonor.model.common.ProjectElement;

import java.awt.Image;

public class IconManager {
    public static Image getIcon(ProjectElement element, Image base) {
        return base;
    }
}
