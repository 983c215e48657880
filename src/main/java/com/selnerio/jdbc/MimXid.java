/*
 * Holds a transaction id as a format id and two byte arrays; MimXAResource.recover builds these
 * from the server reply.
 */
package com.selnerio.jdbc;

import javax.transaction.xa.Xid;

public final class MimXid implements Xid {
    private int formatId;
    private byte[] globalTransactionId;
    private byte[] branchQualifier;

    public MimXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier) {
        this.formatId = formatId;
        // A format id of -1 leaves both arrays null, so the getters then return null.
        if (formatId != -1) {
            this.globalTransactionId = globalTransactionId;
            this.branchQualifier = branchQualifier;
        }
    }

    public final byte[] getBranchQualifier() {
        return branchQualifier;
    }

    public final int getFormatId() {
        return formatId;
    }

    public final byte[] getGlobalTransactionId() {
        return globalTransactionId;
    }
}
