/* Stand-in for the platform's business-process persistence (connector.persistence.bpel
   .PersistentBeanMessageImpl): the engine's wrapper of a message bean; persist() gives its bytes. */
package com.cyvonor.connector.persistence.bpel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class PersistentBeanMessageImpl {

    private final PersistableMessage bean;

    public PersistentBeanMessageImpl(PersistableMessage bean) {
        this.bean = bean;
    }

    public PersistableMessage getBean() {
        return bean;
    }

    public byte[] persist() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bean.persist(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }
}
