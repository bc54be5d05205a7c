/* Stand-in for the platform's run-time framework (codegen.framework.runtime.DeployedService): the
   service the application server starts for a deployed link, and its life cycle. */
package com.cyvonor.codegen.framework.runtime;

public interface DeployedService extends ObjectFactory {
    void setServiceID(String id);

    void initializeService() throws ServiceInitializationException;

    Object createOutput();

    void handleRequest(CMRequest request);

    void terminateService() throws ServiceTerminationException;
}
