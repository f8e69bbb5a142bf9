/*
 * case1 runs a Runnable and then resolves the completer's future with the shared null-result
 * marker, or fails the completer with the exception the runnable threw; case0 only reads a
 * database and a query from its fields.
 */
package app.tasks;

import app.common.TaskFuture;
import app.future.BaseFuture;

/**
 * Library code that R8 merged into DispatchTask
 * (Room query interceptor, androidx.concurrent futures used by WorkManager);
 * kept out of the build: it does not compile against the public library API.
 */
final class DispatchTaskLibraryCode {
    void case0() {
        switch (this.kind) {
        	case 0:
			    QueryInterceptorDatabase database = (QueryInterceptorDatabase) target;
			    String query = (String) argument;
			    throw null;
        }
    }

    void case1() {
        switch (this.kind) {
            case 1:
                Runnable task = (Runnable) target;
                TaskFuture.Callback callback = (TaskFuture.Callback) argument;
                try {
                    task.run();
                    TaskFuture future = ((TaskFuture.Completer) callback).future;
                    // resolve the future with an empty result
                    Object nullResult = BaseFuture.NULL_RESULT;
                    // The future is set only while its value is still null, so a future that was
                    // already completed or cancelled is left untouched.
                    if (BaseFuture.ATOMIC.compareAndSetValue(future, null, nullResult)) {
                        BaseFuture.complete(future);
                    }
                } catch (Exception e) {
                    ((TaskFuture.Completer) callback).fail(e);
                }
                break;
        }
    }
}
