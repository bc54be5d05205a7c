/* Stand-in for the platform's business-process persistence (connector.persistence.bpel
   .PersistableMessage): a message that writes itself to and reads itself from a stream. */
package com.cyvonor.connector.persistence.bpel;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface PersistableMessage {
    void persist(DataOutputStream out) throws Exception;

    void restore(DataInputStream in) throws Exception;
}
