/*
 * Accumulates traffic counters. request adds one request's byte counts and tracks the largest
 * single request each way, and reincarnate counts reincarnations. difference turns two records
 * into an interval whose startTime holds elapsed milliseconds. add merges another record by
 * summing the counts and keeping the earlier start and the larger peaks. toString prints the
 * totals, per-request averages and peaks.
 */
package com.selnerio.jdbc;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Counters for requests and transferred bytes, with a start timestamp.
*/
public final class Statistics implements Cloneable
{
    private boolean        intervalMode = false;
    private long           startTime;
    private SimpleDateFormat dateFormat;
    private long           bytesSent = 0;
    private long           bytesReceived = 0;
    private long           requestCount = 0;
    private int            peakSent = 0;
    private int            peakReceived = 0;
    private int            reincarnations = 0;

    public Statistics()
    {
        startTime = System.currentTimeMillis();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public final Statistics copy()
    {
        try
        {
            // Object.clone makes a shallow copy, so the copy shares the same SimpleDateFormat
            // instance.
            return (Statistics)clone();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public final String toString()
    {
        // Interval mode prints startTime in seconds, so 2500 ms prints as 2.5. Averages use
        // integer division and print 0 when there are no requests; for example, 1000 bytes over 3
        // requests prints 333.
        return ((intervalMode)
                ? ("Interval:          " + (startTime/1000.) + "seconds")
                : ("Start date:        " + dateFormat.format(new Date(startTime)))
               )
            + "\nReincarnations: " + reincarnations
            + "\nTotal requests: " + requestCount
            + "\nBytes sent:     " + bytesSent
            + ",     " + ((requestCount == 0) ? 0 : bytesSent/requestCount) + " per request, "
            + peakSent + " peak"
            + "\nBytes received: " + bytesReceived
            + ",     " + ((requestCount == 0) ? 0 : bytesReceived/requestCount) + " per request, "
            + peakReceived + " peak";
    }

    public static Statistics difference(Statistics a, Statistics b)
    {
        Statistics result = new Statistics();
        // Example: records taken 5000 ms apart give 5000, printed by toString as 5.0seconds.
        result.startTime = a.startTime - b.startTime; // MEASURED IN MILLISECONDS
        result.reincarnations = a.reincarnations - b.reincarnations;
        result.bytesSent = a.bytesSent - b.bytesSent;
        result.bytesReceived = a.bytesReceived - b.bytesReceived;
        result.requestCount = a.requestCount - b.requestCount;
        result.peakSent = a.peakSent - b.peakSent;
        result.peakReceived = a.peakReceived - b.peakReceived;
        result.intervalMode = true;
        return result;
    }

    public final void add(Statistics delta)
    {
        // The merged record starts at the earlier of the two start times.
        startTime = Math.min(startTime, delta.startTime);
        reincarnations += delta.reincarnations;
        bytesSent += delta.bytesSent;
        bytesReceived += delta.bytesReceived;
        requestCount += delta.requestCount;
        peakSent = Math.max(peakSent, delta.peakSent);
        peakReceived = Math.max(peakReceived, delta.peakReceived);
    }

    public final void request(int sent, int received)
    {
        bytesSent += sent;
        bytesReceived += received;
        requestCount++;
        // A peak is the largest single request, not a running total.
        peakSent = Math.max(peakSent, sent);
        peakReceived = Math.max(peakReceived, received);
    }

    public final void reincarnate()
    {
        reincarnations++;
    }
}
