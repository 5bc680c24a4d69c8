/*
 * Runs doWork repeatedly until shutdown is requested, then always calls doShutdown once on the
 * thread's way out.
 */
package com.zentevio.mobile.gcd2.util.thread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DyThread
    extends Thread
{

    public final Log log = LogFactory.getLog(DyThread.class);

    /**
     * Volatile so that a shutdown called from another thread is seen by the loop.
     */
    private volatile boolean stoped = false;

    public DyThread()
    {
    }

    public DyThread(String name)
    {
        super(name);
    }

    public void shutdown()
    {
        stoped = true;
        // The interrupt wakes a doWork that is blocked; the loop then exits on
        // InterruptedException or on the next flag check.
        this.interrupt();
    }

    @Override
	public final void run()
    {
        try {
            while (!stoped) {
                doWork();
            }
        } catch (InterruptedException e) {
            log.error("error: " + e, e);
        } finally {
            // Runs even when doWork throws, including unchecked exceptions, which still propagate
            // after doShutdown returns.
            doShutdown();
        }
    }

    protected abstract void doWork()
        throws InterruptedException;

    protected abstract void doShutdown();

}
