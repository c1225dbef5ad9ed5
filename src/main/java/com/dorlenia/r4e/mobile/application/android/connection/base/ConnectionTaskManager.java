/*
 * Singleton registry of connection tasks, so that running tasks can be cancelled together. Each
 * method is synchronized on the single instance, so list changes from different threads do not
 * interleave.
 */
package com.dorlenia.r4e.mobile.application.android.connection.base;

import java.util.ArrayList;

public enum ConnectionTaskManager {

    ConnectionTaskManagerInstance;

    /**
     * Holds tasks from registration until they complete or are cancelled.
     */
    private final ArrayList<BaseConnectionTask> mConnectionsTasks = new ArrayList<BaseConnectionTask>();

    public synchronized void registerConnectionTask(BaseConnectionTask task) {
        mConnectionsTasks.add(task);
    }

    public synchronized void cancelAllTasks() {
        for(BaseConnectionTask connectionTask : mConnectionsTasks) {

            // cancel the task if it can be cancelled
            connectionTask.cancelTask();
        }
    }

    public synchronized void removeTaskOnComplete(BaseConnectionTask task) {
        // Tasks that were never registered are ignored; only the first matching entry is removed.
        if(mConnectionsTasks.contains(task)) {
            mConnectionsTasks.remove(task);
        }
    }

    public synchronized void removeTaskOnCancel(BaseConnectionTask task) {
        if(mConnectionsTasks.contains(task)) {
            mConnectionsTasks.remove(task);
        }
    }
}
