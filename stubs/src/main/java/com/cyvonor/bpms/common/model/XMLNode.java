/* Stand-in for the platform's business-process model node (a node of a BPEL or WSDL document). */
package com.cyvonor.bpms.common.model;

public interface XMLNode {
}
