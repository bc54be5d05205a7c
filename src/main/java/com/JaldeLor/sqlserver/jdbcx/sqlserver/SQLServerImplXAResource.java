package com.JaldeLor.sqlserver.jdbcx.sqlserver;

import com.JaldeLor.sqlserver.jdbc.base.BaseClassUtility;
import com.JaldeLor.sqlserver.jdbc.base.BaseConnection;
import com.JaldeLor.sqlserver.jdbc.base.BaseConnectionProperties;
import com.JaldeLor.sqlserver.jdbc.base.BaseExceptions;
import com.JaldeLor.sqlserver.jdbc.sqlserver.SQLServerConnection;
import com.JaldeLor.sqlserver.jdbc.sqlserver.tds.TDSDTCRequest;
import com.JaldeLor.sqlserver.jdbcx.base.BaseImplXAResource;
import com.JaldeLor.sqlserver.jdbcx.base.BaseXid;
import com.JaldeLor.sqlserver.util.UtilDebug;

import java.sql.CallableStatement;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA branch control for SQL Server. The xp_jdbc_*2 extended procedures run on a separate
 * connection (txnConn), while the user's connection is enlisted in and removed from the DTC
 * transaction through a TDS request. On 7.0 servers the connection stays enlisted until commit,
 * rollback or forget; on later servers it is removed at end().
 */
public final class SQLServerImplXAResource extends BaseImplXAResource
{
    private static String footprint = "$Revision:   3.14.1.0  $";
    // Indices into the array of XA RPCs.

    final static short XA_OPEN	 	= 0;	  // index for xp_jdbc_open2
    final static short XA_CLOSE 	= 1;	  // index for xp_jdbc_close2
    final static short XA_START 	= 2;	  // index for xp_jdbc_start2
    final static short XA_END   	= 3;	  // index for xp_jdbc_end2
    final static short XA_PREPARE 	= 4;	  // index for xp_jdbc_prepare2
    final static short XA_COMMIT  	= 5;	  // index for xp_jdbc_commit2
    final static short XA_ROLLBACK 	= 6;	  // index for xp_jdbc_rollback2
    final static short XA_FORGET  	= 7;	  // index for xp_jdbc_forget2
    final static short XA_RECOVER  	= 8;	  // index for xp_jdbc_recover2

    // Stored procedures for performing XA RPC requests.
    // These correspond to the extended stored procedures
    // xp_jdbc_start2, xp_jdbc_prepare2, etc

    final static String[] XP_XA = {
        "exec ? = master..xp_jdbc_open2",
            "exec ? = master..xp_jdbc_close2",
            "exec ? = master..xp_jdbc_start2 ?, ?, ?, ?, ?",
            "exec ? = master..xp_jdbc_end2 ?, ?",
            "exec ? = master..xp_jdbc_prepare2 ?, ?",
            "exec ? = master..xp_jdbc_commit2 ?, ?",
            "exec ? = master..xp_jdbc_rollback2 ?, ?",
            "exec ? = master..xp_jdbc_forget2 ?, ?",
            "exec ? = master..xp_jdbc_recover2 ?, ?, ?"
            };

    /**
     * One prepared statement per XP_XA entry, indexed by the XA_* constants. They are created in
     * open() and closed in close().
     */
    CallableStatement[] callableStatements = new CallableStatement[XP_XA.length];

    BaseConnectionProperties connectProps;
    int timeout;
    SQLServerDataSource ds;
    SQLServerConnection txnConn;
    /**
     * Filled by XA_RECOVER: the number of Xids packed into xidBytes.
     */
    int nXids;
    byte[] xidBytes;
    /**
     * DTC cookie returned by XA_START. enlist() passes it to the TDS request.
     */
    byte[] cookie;
    protected boolean recoverReturnsAllXidsAtOnce()
    {
        return false;
    }
    /**
     * True from a successful enlist() until a successful unenlist(). While it is set, start() with
     * flags 0 is refused.
     */
    boolean enlisted = false;

    boolean isServer7 = true;

    TDSDTCRequest request = null;
    SQLException sqlEx = null; //holds exception returned from server

    /**
     * Set by start() and read by end(), which tolerates XAER_RMERR only for a join.
     */
    boolean startedWithJoin = false;

    public SQLServerImplXAResource(SQLServerDataSource ds, BaseConnection connection)
    {
        super();
        this.connection = connection;
        connectProps = connection.getConnectProperties();
        this.ds = ds;
    }

    /**
     * The properties are copied so the unicode setting applies only to txnConn, not to the user's
     * connection.
     */
    protected void open() throws SQLException
    {
        requiredLocalAutoCommit = 1;
        txnConn = new SQLServerConnection();
        BaseConnectionProperties pcp = connectProps.copy();
        pcp.put("sendStringParametersAsUnicode", "true");
        txnConn.open(pcp,
                     new BaseExceptions(BaseClassUtility.getRootName(toString(), "ImplXAResource")),
                     new UtilDebug());
        txnConn.setTransactionIsolation(2112);
        //  find out which version of SQL Server is running
        String version = txnConn.getMetaData().getDatabaseProductVersion();
        // Any version string other than the 7.00 prefix counts as a later server. That choice
        // decides whether unenlist() runs in end() or after completion.
        isServer7 = false;
        if (version.startsWith("Microsoft SQL Server  7.00"))
            isServer7 = true;

        // The request is built on the user's connection, because that connection is the one
        // enlisted in DTC.
        request = ((SQLServerConnection)connection).createTDSDTCRequest();

        try
        {
            for (int i = 0; i < XP_XA.length; ++i)
            {
                callableStatements[i] = txnConn.prepareCall(XP_XA[i]);
            }
            try
            {
                // The statements must exist before this call, because executeXaRpc only looks them up
                // by index.
                executeXaRpc(XA_OPEN);
            }
            catch(XAException e)
            {
                // sqlEx holds the server's original exception, which is rethrown in preference to the
                // converted XAException.
                if (sqlEx != null) throw sqlEx;
                else throw new SQLException(e.getMessage());
            }
        }
        catch(SQLException e)
        {
            // A failed open closes txnConn, and with it the statements already prepared. The
            // open's exception is the one that propagates.
            try { txnConn.close(); } catch (SQLException ce) { }
            txnConn = null;
            throw e;
        }
    }

    /**
     * XA_CLOSE runs first. The statements and txnConn are released in finally even when it fails.
     */
    protected void close() throws SQLException
    {
        try
        {
            executeXaRpc(XA_CLOSE);
        }
        catch(XAException e)
        {
            if (sqlEx != null) throw sqlEx;
            else throw new SQLException(e.getMessage());
        }
        finally
        {
            // Errors while releasing are discarded, so the XA_CLOSE outcome is the one that
            // propagates.
            try
            {
                for (int i = 0; i < XP_XA.length; ++i)
                {
                    callableStatements[i].close();
                }
                request = null;
                txnConn.close();
                txnConn = null;
            }
            catch(Exception e)
            {
                // Do nothing
            }
        }
    }




    /**
     * The RPC must succeed before enlist(). A failed start therefore leaves the user's connection
     * unenlisted.
     */
    protected void start(Xid xid, int flags) throws XAException
    {
        // refuse a start without flags if this RM is already enlisted
        if (enlisted && (flags==0)) {
            XAException xe = new XAException(exceptions.getException(7018).getMessage());

            xe.errorCode = XAException.XAER_PROTO;
            throw xe;
        }
        // Recorded before the RPC so that end() knows how the branch was started, even if this
        // start later fails.
        startedWithJoin = ((flags & XAResource.TMJOIN) != 0);

		executeXaRpc(XA_START, xid, flags);
        enlist();

    }

    protected void end(Xid xid, int flags) throws XAException {
        // On a 7.0 server the connection stays enlisted here and is removed after commit, rollback
        // or forget.
        try {
		executeXaRpc(XA_END, xid, flags);
            if(!isServer7)
            {
             unenlist();
            }

        }catch (XAException xe)
        {
            // Ignore resource manager errors when TMJOIN was specified.
            if (!startedWithJoin || xe.errorCode != XAException.XAER_RMERR) throw xe;
        }
    }

    protected int prepare(Xid xid) throws XAException
    {

		// The non-negative return code of the procedure is the prepare result passed back to the
		// caller.
		return executeXaRpc(XA_PREPARE, xid, 0);
    }

    protected void commit(Xid xid, boolean onePhase) throws XAException
    {
        int flags = 0;
        // The flag sent for a one-phase commit. A two-phase commit sends 0.
        if (onePhase) flags = XAResource.TMONEPHASE;
        executeXaRpc(XA_COMMIT, xid, flags);
        if (isServer7) unenlist();
    }

    protected void rollback(Xid xid) throws XAException
    {
		executeXaRpc(XA_ROLLBACK, xid, 0);
        if (isServer7) unenlist();
    }

    protected void forget(Xid xid) throws XAException
    {
		executeXaRpc(XA_FORGET, xid, 0);
        if (isServer7) unenlist();
    }

    protected Xid[] recover(int flag) throws XAException
    {
		// Sets nXids and xidBytes. The Xids are unpacked from these below.
		executeXaRpc(XA_RECOVER, null, flag);

        // Per Xid: 4 bytes of format ID (low byte first), 1 byte gtrid length, 1 byte bqual
        // length, then the gtrid and bqual bytes. Example: format 1, a 3-byte gtrid and a 2-byte
        // bqual take 4+1+1+3+2 = 11 bytes. The layout matches getXidBytes.
        int p=0; // position
        BaseXid[] result = new BaseXid[nXids];
        for (int i=0; i < nXids; i++)
        {
            // Read an Xid from xidBytes. See the stored procedure
			// xp_jdbc_recover2 for the packing scheme.
            int formatID = (((xidBytes[p + 0] & 0xFF) <<  0)
					+ ((xidBytes[p + 1] & 0xFF) <<  8)
					+ ((xidBytes[p + 2] & 0xFF) << 16)
					+ ((xidBytes[p + 3] & 0xFF) << 24));
            p += 4;
            // Length bytes are read as signed Java bytes, so lengths above 127 would come out
            // negative.
            byte[] globalTxnID = new byte[xidBytes[p]];
            p++;
            byte[] branchQual = new byte[xidBytes[p]];
            p++;
            System.arraycopy(xidBytes, p, globalTxnID, 0, globalTxnID.length);
            p += globalTxnID.length;
            System.arraycopy(xidBytes, p, branchQual, 0, branchQual.length);
            p += branchQual.length;
            result[i] = new BaseXid(formatID, globalTxnID, branchQual);
        }
        return result;
    }

    /**
     * Sets the transaction timeout value for this <code>XAResource</code>
     * instance.
     *
     * @param timeout the value of the transaction timeout period in seconds.
     *
     * @return <code>true</code> if the transaction timeout value is set
     * successfully; otherwise <code>false</code>.
     */
    protected boolean setTransactionTimeout(int timeout) throws XAException
    {
        // Zero is accepted and sent unchanged. The value is only read by later XA_START calls.
        if (timeout < 0) throw new XAException(XAException.XAER_INVAL);

        this.timeout = timeout;
        return true;
    }

    protected int getTransactionTimeout() throws XAException
    {
        return timeout;
    }

    /**
     * Returns a string representing the resource manager instance under
     * which work performed by this <code>XAResource</code> exists.
     * <p>
     * If two XA resource managers are the same database system, an XA-aware
     * driver should return the same id so an the global transaction manager
     * can optimize.  A dual phase commit is not needed if both XA resource
     * managers are
     * the same system.  The global transcation manager will do a single
     * phase commit on the <code>Connection</code> at the end fo the global
     * transaction.
     * <p>
     * The id returned must not have any spaces.  The global transaction
     * manager may parse the string to get this.  No space means one
     * work of it.
     */
     protected String getRmIdentification() throws XAException
    {
        // Example: server "db1", port "1433", database "sales" give "db1_1433_sales". A missing
        // property appears as "null".
        String serverName  = connectProps.get("serverName");
        String portNumber  = connectProps.get("portNumber");
        String databaseName = connectProps.get("databaseName");
        StringBuffer buf = new StringBuffer();
        buf.append(serverName);
        buf.append("_");
        buf.append(portNumber);
        buf.append("_");
        buf.append(databaseName);
        return buf.toString();
    }

    /**
     * Executes the RPC specified by <I>operation</I> with the given <I>xid</I> and
     * <I>flags</I> as arguments.
     */
    //  call the extended stored procedure through executeUpdate
    private final int executeXaRpc(short operation) throws XAException
    {
        //null xid and flags = 0
        return executeXaRpc(operation, null, 0);
    }

    /**
     * Parameter 1 is always the integer return code. A negative code becomes an XAException
     * carrying that code. Non-negative codes are returned: the prepare result for XA_PREPARE and
     * the Xid count for XA_RECOVER.
     */
    private final int executeXaRpc(short operation, Xid xid, int flags)
                               throws XAException
    {
        int result = 0;

        // Set the output parameters and execute the RPC
        sqlEx = null;

        // sqlEx is cleared above so that open() and close() never rethrow an exception left over
        // from an earlier call.
        try {
            CallableStatement callableStatement = callableStatements[operation];
            callableStatement.registerOutParameter(1, java.sql.Types.INTEGER);

            switch (operation)
            {
                // XA_START parameters: 2 is the packed Xid, 3 the flags, 4 the OUT cookie, 5 the
                // timeout in seconds, 6 the transaction group or SQL NULL.
                case XA_START:
                    // Set the OUT parameters for the XA_START
                    callableStatement.registerOutParameter(4, java.sql.Types.BINARY);

                    // Set the IN parameters for the XA_START
                    callableStatement.setInt(5, this.timeout);
                    if(connectProps.get("xaTransactionGroup")==null)
                    {
                        callableStatement.setNull (6,java.sql.Types.VARCHAR);
                        callableStatement.setBytes(2, getXidBytes(xid));
                        callableStatement.setInt(3, flags);
                    }
                    else
                    {
                        callableStatement.setString (6, connectProps.get("xaTransactionGroup"));
                        callableStatement.setBytes(2, getXidBytes(xid));
                        callableStatement.setInt(3, flags);
                    }

                    break;

                case XA_CLOSE:
                    // no OUT parameters for XA_CLOSE

                    // XA_CLOSE does not send any IN parameters
                    break;

                case XA_END:
                case XA_PREPARE:
                case XA_COMMIT:
                case XA_ROLLBACK:
                case XA_FORGET:
                    // Only the return value is an OUT parameter for these commands

                    // Set the IN parameters
                    callableStatement.setBytes(2, getXidBytes(xid));
                    callableStatement.setInt(3, flags);

                    break;

                // XA_RECOVER parameters: 2 is the flags, 3 the OUT packed Xids, 4 the transaction
                // group or SQL NULL.
                case XA_RECOVER:

                    // Set the OUT parameters for the XA_RECOVER
                    callableStatement.setInt(2, flags);
                    callableStatement.registerOutParameter(3, java.sql.Types.BINARY);

                    // Set the IN parameters for the XA_RECOVER
                    if(connectProps.get("xaTransactionGroup")==null)
                    {
                        callableStatement.setNull (4,java.sql.Types.VARCHAR);
                    }
                    else
                    {
                        callableStatement.setString (4, connectProps.get("xaTransactionGroup"));
                    }
                    break;

                default:
                    break;
            }

            callableStatement.executeUpdate();

            // The first output parameter is always int
            result = callableStatement.getInt(1);

            // Now fill in the out parameters
            switch (operation)
            {
                // The OUT values can only be read after executeUpdate.
                case XA_START:
                    // The XA_START fills in the DTC cookie as the second
                    // OUT parameter.
                    cookie = callableStatement.getBytes(4);
                    break;

                case XA_CLOSE:
                case XA_END:
                case XA_PREPARE:
                case XA_COMMIT:
                case XA_ROLLBACK:
                case XA_FORGET:

                    // result code has already been set. No more output parameters
                    // for these cases

                    break;

                case XA_RECOVER:
                    nXids = result;
                    xidBytes = callableStatement.getBytes(3);
                    break;
                default:
                    // There is nothing different to be done in the other cases.
                    // Return Success without any other action.
                    // result code has already been set.
                    break;

            }
        } catch (SQLException ex) {
            sqlEx = ex;
        } finally {
            if (sqlEx != null)
            {
                String err = sqlEx.getMessage();
                XAException xe = new XAException(err);
                // If the message contains "returns", the text after "returns " is parsed as the XA
                // error code. For example, "... returns -4" gives -4. Any other message maps to
                // XAER_RMERR.
                int _errDigitPos = err.indexOf("returns");
                if (-1 == _errDigitPos)
                {
                    xe.errorCode = XAException.XAER_RMERR; 
                }
                else
                {
                    xe.errorCode = Integer.parseInt(err.substring(_errDigitPos + "returns".length() +1));
                }
                throw xe;
            }
        }

		// Reached only when no SQLException occurred, because the finally block throws otherwise.
		verifyReturnCode("", result);
        return result;
	}

    private final void verifyReturnCode(String op, int rc)
                                    throws XAException
    {
        // Zero and positive codes pass through unchanged.
        if (0 <= rc) return;

        XAException e = new XAException(op);
        e.errorCode = rc;
        throw e;
    }

	/**
	 * Creates a byte array representing <I>xid</I>.
	 */
	private byte[] getXidBytes(Xid xid) {

		int formatID = xid.getFormatId();
		byte[] globalTxnID = xid.getGlobalTransactionId();
		byte[] branchQual = xid.getBranchQualifier();
		// 6 header bytes plus the gtrid and bqual. Lengths are stored as single bytes, so each
		// must fit in one byte.
		byte[] result = new byte[6 + globalTxnID.length + branchQual.length];

        // See the stored procedure code xp_jdbc_start2 for the packing scheme
		// used for an xid.
		int position = 0;
		// Format ID is written low byte first, which is the byte order recover() reads back.
		result[position++] = (byte)((formatID >>> 0) & 0xFF);
		result[position++] = (byte)((formatID >>> 8) & 0xFF);
		result[position++] = (byte)((formatID >>> 16) & 0xFF);
		result[position++] = (byte)((formatID >>> 24) & 0xFF);
		result[position++] = (byte)globalTxnID.length;
		result[position++] = (byte)branchQual.length;
        System.arraycopy(globalTxnID, 0, result, position, globalTxnID.length);
        position += globalTxnID.length;
        System.arraycopy(branchQual, 0, result, position, branchQual.length);
		return result;
	}


    /**
     * Enlists the connection on whose behalf the <code>XAConnection</code>
     * is working in the DTC transaction identified by the cookie.
     */
	void enlist() throws XAException {
	    // Locks the user's connection so enlistment does not interleave with other work on it. The
	    // enlisted check makes repeated calls no-ops.
	    synchronized(connection) {
            if (enlisted)
                return;
            try {
                //take a snapshot of tran isolation before enlisting tx
                int savedTxnIsolation = connection.getTransactionIsolation();
        		// Enlisting can change the connection's isolation level, so the level read
        		// beforehand is restored afterwards unless it was SERIALIZABLE.
        		request.enlistConnection(cookie);
                //reset tran isolation after enlisting in distributed tx
                if(savedTxnIsolation!=java.sql.Connection.TRANSACTION_SERIALIZABLE) //ignore for default isolation
                    connection.setTransactionIsolation(savedTxnIsolation);
            }
            catch (SQLException ex) {
                XAException xe = new XAException(ex.getMessage());
                xe.errorCode = XAException.XAER_RMERR;
                throw xe;
            }
        	// Set only after enlisting succeeds. A failure leaves the flag false so a later start
        	// can retry.
        	enlisted = true;
	    }
	}

    /**
     * Unenlists the connection from DTC, converting any
     * <code>SQLException</code> to an <code>XAException</code>.
     */
	void unenlist() throws XAException{
		// enlisted is cleared only when the request succeeds.
		synchronized(connection) {
            try {
			    request.unenlistConnection();
        		enlisted = false;
            }catch (SQLException ex) {
                XAException xe = new XAException(ex.getMessage());
                xe.errorCode = XAException.XAER_RMERR;
                throw xe;
            }
		}

	}
}
