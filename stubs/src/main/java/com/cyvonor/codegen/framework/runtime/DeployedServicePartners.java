/* Stand-in for the platform's run-time framework (codegen.framework.runtime.DeployedServicePartners):
   reads a deployed service's environment entries (java:comp/env) from JNDI. load() uses the named
   implementation when the class loader has it, else this class. */
package com.cyvonor.codegen.framework.runtime;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DeployedServicePartners {

    private InitialContext ic;

    public static DeployedServicePartners load(ClassLoader loader, String implClass, InitialContext ic)
        throws Exception {
        DeployedServicePartners partners;
        try {
            partners = (DeployedServicePartners) Class.forName(implClass, true, loader)
                .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            partners = new DeployedServicePartners();
        }
        partners.ic = ic;
        return partners;
    }

    /** value of the environment entry java:comp/env/name */
    public String getJndiEnvValue(String name) throws NamingException {
        return (String) ic.lookup("java:comp/env/" + name);
    }
}
