/*
 * When enabled, starts a settings task on the client's background executor and returns null at
 * once, without waiting for the task.
 */
package app.analytics;

import core.CoreController;
import core.ExecutorTaskRunnable;
import core.SettingsTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import settings.SettingsProvider;

import tasks.ResultTaskSource;

public final class TaskCallable implements Callable {
    public final boolean enabled;
    public final CoreController client;
    public final SettingsProvider settings;

    public TaskCallable(boolean enabled, CoreController client, SettingsProvider settings) {
        this.enabled = enabled;
        this.client = client;
        this.settings = settings;
    }

    @Override
    public final Object call() {
        // When enabled is false nothing is scheduled, and the call still returns null.
        if (this.enabled) {
            SettingsTask settingsTask = new SettingsTask(this.client, this.settings);
            // This source is created here and never returned, so the caller cannot observe the
            // task's outcome through it.
            ResultTaskSource taskSource = new ResultTaskSource();
            ExecutorService executor = this.client.backgroundExecutor;
            executor.execute(new ExecutorTaskRunnable(settingsTask, executor, taskSource));
        }
        return null;
    }
}
