/*
 * Lazily built, process-wide executor that runs submitted tasks on a fixed number of named threads
 * over an unbounded queue. getInstance creates the single instance by double-checked locking on a
 * volatile field. execute hands each task straight to the ThreadPoolExecutor.
 */
package com.rennonor.vpn.utils;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * App-wide pool for background work. The queue is unbounded, so execute never rejects a task;
 * idle threads end after 30 seconds.
 */
public class LocalThreadPools {
    /**
     * At least four threads, otherwise twice the processor count: 8 on a 4-core device, 4 on a
     * single core.
     */
    private static final int POOL_SIZE = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
    private static volatile LocalThreadPools instance;
    private final ThreadPoolExecutor mExecutor;

    private LocalThreadPools() {
        ThreadFactory factory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // Names count up from 1, as in LocalThreadPools#1, which tells these threads apart
                // from others.
                return new Thread(r, "LocalThreadPools#" + mCount.getAndIncrement());
            }
        };
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        // Core and maximum sizes are equal, so without this the threads would never time out; with
        // it, even core threads stop after 30 idle seconds and new ones start on demand.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static LocalThreadPools getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalThreadPools.class) {
                // The second check, inside the lock, stops two racing callers from both
                // constructing an instance; volatile makes the finished object visible to callers
                // that skip the lock.
                if (instance == null) {
                    instance = new LocalThreadPools();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
