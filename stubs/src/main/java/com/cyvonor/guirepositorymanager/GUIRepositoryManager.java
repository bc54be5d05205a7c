/* Stand-in for the IDE's repository manager: the repository the IDE is connected to, and its user. */
package com.cyvonor.guirepositorymanager;

import com.cyvonor.repository.Repository;

public class GUIRepositoryManager {

    private static Repository active;

    public static Repository getActiveRepository() { return active; }

    public static void setActiveRepository(Repository repository) { active = repository; }

    public static String getUserName() { return active == null ? null : active.getUserName(); }
}
