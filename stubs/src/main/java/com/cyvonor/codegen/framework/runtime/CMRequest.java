/* Stand-in for the platform's run-time framework (codegen.framework.runtime.CMRequest): a request
   handed to a deployed service, naming its operation. */
package com.cyvonor.codegen.framework.runtime;

public interface CMRequest {
    String getCMOperation();
}
