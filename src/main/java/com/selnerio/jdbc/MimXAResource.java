package com.selnerio.jdbc;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA branch operations on the physical connection of the owning pooled connection. Every call
 * locks that connection, so XA calls and other users of it run one at a time.
 */
public final class MimXAResource implements XAResource {

    private MimXAConnection pooledConnection;   //The pooled connection that owns this XAResource instance.
    private int recoveryPosition = 0;           //Position for recover()
    /**
     * Both fields persist between recover() calls: 0/0 means no scan is active, and TMSTARTRSCAN
     * resets them.
     */
    private int recoveryStarted = 0;            //Started for recover()

    public MimXAResource(MimXAConnection connection) throws SQLException {
        pooledConnection = connection;
    }

    public final void commit(Xid xid, boolean onePhase) throws XAException {
        Connection conn = pooledConnection.getRawConnection();
        synchronized(conn) {
            int resultCode;
            try {
                resultCode = conn.mainBuf.xaCall(6,
                                                 onePhase ? XAResource.TMONEPHASE : 0, 
                		                          xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
            } catch (SQLException se) {
                // Any transport failure is reported as XAER_RMFAIL; a negative result code from
                // the server is passed on unchanged as the XA error code.
                throw new XAException(XAException.XAER_RMFAIL); //Failed to get a database connection
            }
            if (resultCode < 0) throw new XAException(resultCode);
        }
    }

    public final void end(Xid xid, int flag) throws XAException {
        Connection conn = pooledConnection.getRawConnection();
        synchronized(conn) {
            // Only the three end flags allowed by XA are accepted; anything else fails before the
            // server is called.
            if ((flag != XAResource.TMSUSPEND) && (flag != XAResource.TMSUCCESS) && (flag != XAResource.TMFAIL))
                throw new XAException(XAException.XAER_INVAL);
            int resultCode;
            try {
                resultCode = conn.mainBuf.xaCall(4, flag, 
                                                 xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
            } catch (SQLException se) {
                throw new XAException(XAException.XAER_RMFAIL); //Failed to get a database connection
            }
            if (resultCode < 0) throw new XAException(resultCode);
        }
    }

    public final void forget(Xid xid) throws XAException {
        Connection conn = pooledConnection.getRawConnection();
        synchronized(conn) {
            int resultCode;
            try {
                resultCode = conn.mainBuf.xaCall(10, 0,
                                                 xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
            } catch (SQLException se) {
                throw new XAException(XAException.XAER_RMFAIL); //Failed to get a database connection
            }
            if (resultCode < 0) throw new XAException(resultCode);
        }
    }

    public final int getTransactionTimeout() throws XAException {
        Connection conn = pooledConnection.getRawConnection();
        synchronized(conn) {
            IntMap outMap;
            try {
                outMap = conn.mainBuf.intMapRequest(28);
            } catch (SQLException se) {
                // Unlike the branch calls, a failure here is reported as XAER_RMERR.
                throw new XAException(XAException.XAER_RMERR); //Failed to get a database connection
            }
            // The timeout is taken from slot 4 of the reply map.
            return outMap.getInt(4);
        }
    }

    /**
     * Any resource that is not a MimXAResource, or one whose pooled connection has been closed,
     * counts as a different resource manager.
     */
    public final boolean isSameRM(XAResource xaRes) {
        try {
            MimXAResource localXaRes = (MimXAResource)xaRes;
            Connection conn1 = pooledConnection.getRawConnection();
            Connection conn2 = localXaRes.pooledConnection.getRawConnection();
            return conn1.isSameRM(conn2);
        } catch (ClassCastException ex) {
            return false;
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public final int prepare(Xid xid) throws XAException {
        Connection conn = pooledConnection.getRawConnection();
        synchronized(conn) {
            int resultCode;
            try {
                resultCode = conn.mainBuf.xaCall(5, 0, 
                                                 xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
            } catch (SQLException se) {
                throw new XAException(XAException.XAER_RMFAIL); //Failed to get a database connection
            }
            if (resultCode < 0) throw new XAException(resultCode);
            // A non-negative code is returned as the prepare vote, such as XA_OK or XA_RDONLY.
            return resultCode;
        }
    }

    public final Xid[] recover(int flags) throws XAException {
        //Take transaction monitor lock on the physical connection
        Connection conn = pooledConnection.getRawConnection();
        synchronized(conn) {
            // TMNOFLAGS continues a scan, TMENDRSCAN ends it, and a combined flag value is
            // rejected.
            if ((flags != XAResource.TMSTARTRSCAN) && (flags != XAResource.TMNOFLAGS) && 
                    (flags != XAResource.TMENDRSCAN))
                throw new XAException(XAException.XAER_INVAL);
            if (flags == XAResource.TMSTARTRSCAN) { //Start from the beginning
                recoveryPosition = 0;
                recoveryStarted = 1;
            } else {
                // Position 0 without a start flag means the previous call reached the end of the
                // list.
                if (recoveryPosition == 0) {         //All records have been fetched
                    // Continuing or ending a scan is allowed only after TMSTARTRSCAN.
                    if (recoveryStarted == 0)        //Invalid value: Start has not been entered
                        throw new XAException(XAException.XAER_INVAL);
                    if (flags == XAResource.TMENDRSCAN) {
                        recoveryPosition = 0;
                        recoveryStarted = 0;
                    }
                    return(new MimXid[0]);           //Return an empty array of xids, 
                }                                    //but keep recovery position and start info.
            }
            IntMap[] inOutMaps;
            try {                                    //Call the internal RECOVER function in the base driver.
                MimBuf buffer = conn.mainBuf;
                IntMap inMap = buffer.intMap(3);     //Prepare the input  map (of four integers)
                IntMap outMap = buffer.intMap(7);    //Prepare the output map
                inMap.setInt(1, recoveryPosition);
                inMap.setInt(2, buffer.connection.getSessionId());
                inMap.setInt(3, 0);
                inMap.setInt(4, recoveryStarted);
                // The output map is sized before the request, using the values given here.
                outMap.writeHeader(3, 3, 365);
                buffer.connection.sendRequest(buffer, null, outMap.getEndOffset(), 113);
                inOutMaps = new IntMap[] {inMap, outMap}; //Return the input and output maps
            } catch (SQLException se) {
                throw new XAException(XAException.XAER_RMFAIL); //Failed to get a database connection
            }
            // The server writes its result code into slot 3 and the updated position and started
            // state into slots 1 and 4 of the input map.
            int recoverResult = inOutMaps[0].getInt(3);
            if (recoverResult < 0) throw new XAException(recoverResult);
            //Read the last position and started from the input map
            recoveryPosition = inOutMaps[0].getInt(1);
            recoveryStarted = inOutMaps[0].getInt(4);
            //Filter result into an array of MimXid
            IntMap outMap = inOutMaps[1];
            int totalLen = outMap.getInt(2);
            // After a 6-slot header, each xid takes 4 slots. For example, totalLen 13 gives
            // (13-6+1)/4 = 2 xids at slots 7-9 and 11-13.
            int xidCount = (totalLen - 6 + 1) / 4;
            MimXid[] xids = new MimXid[xidCount];
            // The xids' bytes follow slot totalLen: reading starts at the slot after it.
            outMap.seekToField(totalLen + 1);
            for (int i = 0, di = 6; i < xidCount; i++, di += 4) {
                xids[i] = new MimXid(outMap.getInt(di + 1), 
                        outMap.readBytes(outMap.getInt(di + 2)),
                        outMap.readBytes(outMap.getInt(di + 3)));
            }
            //If this was the last call to recover with ENDRSCAN, then reset the recovery variables.
            if (flags == XAResource.TMENDRSCAN) {
                recoveryPosition = 0;
                recoveryStarted = 0;
            }
            return(xids);
        }
    }

    public final void rollback(Xid xid) throws XAException {
        Connection conn = pooledConnection.getRawConnection();
        synchronized(conn) {
            int resultCode;
            try {
                resultCode = conn.mainBuf.xaCall(7, 0, 
                                                 xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
            } catch (SQLException se) {
                throw new XAException(XAException.XAER_RMFAIL); //Failed to get a database connection
            }
            if (resultCode < 0) throw new XAException(resultCode);
        }
    }

    public final boolean setTransactionTimeout(int timeout) throws XAException {
        Connection conn = pooledConnection.getRawConnection();
        synchronized(conn) {
            // A negative timeout is rejected. The -1 arguments are passed through to the server
            // unchanged.
            if (timeout < 0) throw new XAException(XAException.XAER_INVAL);
            try {
                conn.mainBuf.writeSettings(-1, -1, -1, timeout);
            } catch (SQLException se) {
                throw new XAException(XAException.XAER_RMERR); //Failed to get a database connection
            }
            return true;
        }
    }

    public final void start(Xid xid, int flags) throws XAException {
        //Take transaction monitor lock on the physical connection
        Connection conn = pooledConnection.getRawConnection();
        synchronized(conn) {
            int funcNo;
            // Each allowed start flag maps to its own server function number; any other flag is
            // rejected.
            if (flags == XAResource.TMNOFLAGS)
                funcNo = 1;
            else if (flags == XAResource.TMRESUME)
                funcNo = 2;
            else if (flags == XAResource.TMJOIN)
                funcNo = 3;
            else
                throw new XAException(XAException.XAER_INVAL);
            int resultCode;
            try {
                resultCode = conn.mainBuf.xaCall(funcNo, flags, 
                                                 xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
            } catch (SQLException se) {
                throw new XAException(XAException.XAER_RMFAIL); //Failed to get a database connection
            }
            if (resultCode < 0) throw new XAException(resultCode);
        }
    }   
}
