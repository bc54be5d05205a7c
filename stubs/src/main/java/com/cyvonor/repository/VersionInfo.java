/*
 * Stand-in for the platform repository's version information of an object: the lock holder (the
 * user who has it checked out, or null), the checked-in versions, and the workspace state.
 */
package com.cyvonor.repository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class VersionInfo {

    /** One checked-in version: number, user, comment, date and the object's state. */
    public static class Version {
        private final int number;
        private final String user;
        private final String comment;
        private final Date date = new Date();
        final Map<String, Object> state;

        Version(int number, String user, String comment, Map<String, Object> state) {
            this.number = number;
            this.user = user;
            this.comment = comment;
            this.state = state;
        }

        public int getNumber() { return number; }
        public String getUser() { return user; }
        public String getComment() { return comment; }
        public Date getDate() { return date; }

        public String toString() { return number + " " + user + " " + date + " " + comment; }
    }

    private String lock;
    private Map<String, Object> workspace;
    private final List<Version> versions = new ArrayList<>();

    public String getLock() { return lock; }

    void setLock(String lock) { this.lock = lock; }

    Map<String, Object> getWorkspace() { return workspace; }

    void setWorkspace(Map<String, Object> workspace) { this.workspace = workspace; }

    public List<Version> getVersions() { return versions; }
}
