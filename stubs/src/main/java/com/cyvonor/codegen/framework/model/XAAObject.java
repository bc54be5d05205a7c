/* Stand-in for the platform's code-generation framework: XAAObject, the description of an external
   application adapter (OTD) deployed into a processing node with its transaction settings. */
package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.ProcessingNode;

public interface XAAObject {
    void setProcessingNode(ProcessingNode pn);
    ProcessingNode getProcessingNode();
    void setDeployable(Deployable dep);
    Deployable getDeployable();
    void setTransactionType(int type);
    int getTransactionType();
    int getProbabiltyIndexForCommitToFail();
    void setProbabilityIndexForCommitToFail(int val);
}
