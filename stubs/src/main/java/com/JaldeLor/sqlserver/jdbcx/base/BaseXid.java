/*
 * Stand-in for the vendor driver base's Xid: a format id, a global transaction id and a branch
 * qualifier.
 */
package com.JaldeLor.sqlserver.jdbcx.base;

import javax.transaction.xa.Xid;

public class BaseXid implements Xid {

    private final int formatId;
    private final byte[] globalTransactionId;
    private final byte[] branchQualifier;

    public BaseXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
        this.formatId = formatId;
        this.globalTransactionId = globalTransactionId;
        this.branchQualifier = branchQualifier;
    }

    public int getFormatId() {
        return formatId;
    }

    public byte[] getGlobalTransactionId() {
        return globalTransactionId;
    }

    public byte[] getBranchQualifier() {
        return branchQualifier;
    }
}
