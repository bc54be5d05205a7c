/* Stand-in for the platform's run-time framework (codegen.framework.appconn.ConnectionHandler): the
   type of a handler of application connections; nothing here calls it. */
package com.cyvonor.codegen.framework.appconn;

public interface ConnectionHandler {
}
