/*
 * A FutureTask whose no-argument cancel always asks to interrupt the thread running the callable.
 */
package com.zentevio.util.hpc;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class InputCancelTask extends FutureTask<Void> {

    public InputCancelTask(Callable<Void> callable) {
        super(callable);
    }

    public boolean cancel() {
        return super.cancel(true);
    }
}
