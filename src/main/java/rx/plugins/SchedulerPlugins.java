/*
 * Holds two optional hooks for building and wrapping Schedulers. createScheduler either calls the
 * given Callable directly or hands it to the init hook, and wrapScheduler returns the scheduler
 * unchanged or passed through the wrap hook. Both reject a null argument, and both read their
 * volatile hook once into a local.
 */
package rx.plugins;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Function;

public final class SchedulerPlugins {

    private static volatile Function<Callable<Scheduler>, Scheduler> initHandler;

    private static volatile Function<Scheduler, Scheduler> schedulerHandler;

    /**
     * Exceptions.propagate rethrows runtime exceptions and errors unchanged and wraps checked ones
     * in a RuntimeException, so callers need no throws clause.
     */
    static <T, R> R applyUnchecked(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    static Scheduler initScheduler(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> scheduler) {
        Scheduler result = applyUnchecked(f, scheduler);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    static Scheduler callScheduler(Callable<Scheduler> scheduler) {
        try {
            Scheduler result = scheduler.call();
            // This NullPointerException is caught below and rethrown unchanged by propagate.
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    public static Scheduler createScheduler(Callable<Scheduler> scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }

        // A single read of the volatile field keeps the null check and the call on the same hook.
        Function<Callable<Scheduler>, Scheduler> f = initHandler;
        if (f == null) {
            return callScheduler(scheduler);
        }
        return initScheduler(f, scheduler);
    }

    public static Scheduler wrapScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        
        Function<Scheduler, Scheduler> f = schedulerHandler;
        if (f == null) {
            return scheduler;
        }
        return applyUnchecked(f, scheduler);
    }
}
