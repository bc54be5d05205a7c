/* Stand-in for the platform repository's checked error. */
package com.cyvonor.repository;

public class RepositoryException extends Exception {

    public RepositoryException(String message) { super(message); }

    public RepositoryException(Throwable cause) { super(cause); }

    public RepositoryException(String message, Throwable cause) { super(message, cause); }
}
