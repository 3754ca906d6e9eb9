/*
 * Turns an ExecutionException into an already-failed PendingTask that carries its cause. The input
 * must be an ExecutionException, and one shared INSTANCE serves callers.
 */
package app.ads.core;

import java.util.concurrent.ExecutionException;

public final class ExecutionErrorMapper implements AsyncTransform
{

    public static final ExecutionErrorMapper INSTANCE = new ExecutionErrorMapper();

    @Override
    public final PendingTask mapError(Object obj)
    {
        return FutureUtil.immediateFailure(((ExecutionException)obj).getCause());
    }

}
