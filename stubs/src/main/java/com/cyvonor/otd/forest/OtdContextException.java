/* Stand-in for the platform's OTD context error. */
package com.cyvonor.otd.forest;

import com.cyvonor.repository.RepositoryException;

public class OtdContextException extends RepositoryException {

    public OtdContextException(String message) { super(message); }
}
