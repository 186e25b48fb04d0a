/*
 * Provides a Scheduler that runs work on the Android main thread, created once through the
 * SchedulerPlugins hooks.
 */
package app.rx.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import rx.plugins.SchedulerPlugins;

public final class AndroidSchedulers {
    private static final Scheduler mainScheduler = SchedulerPlugins.createScheduler(
        new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return MainHolder.instance;
            }
        }
    );

    /**
     * Passes the cached scheduler through wrapScheduler on every call rather than once.
     */
    public static Scheduler mainThread() {
        return SchedulerPlugins.wrapScheduler(mainScheduler);
    }

    /**
     * Holder idiom: the main-looper Handler is created only when MainHolder is first read, which
     * happens when the creation callable runs.
     */
    private static final class MainHolder {
        static final Scheduler instance = new HandlerScheduler(
            new Handler(Looper.getMainLooper()), false);
    }
}
