/* Stand-in for the platform repository's file manager of a user (handed on to RAR generation). */
package com.cyvonor.repository.file;

public class FileManager {
}
