// Stands in for the platform's external-system template utilities: a dotted template revision.
package com.cyvonor.eways.utils.template;

public class TemplateVersion {

    private final String revision;

    public TemplateVersion(String revision) {
        this.revision = revision == null ? "" : revision;
    }

    public boolean olderThan(TemplateVersion other) {
        String[] a = revision.split("\\.");
        String[] b = other.revision.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    public String toString() {
        return revision;
    }
}
