/*
 * Runnable whose kind picks one of two branches over three untyped arguments. Kind 0 reads them as
 * a database, a query and a program, and fetches the query's SQL. Any other kind wraps the second
 * and third arguments in a DispatchTask and passes it to the first argument's executor.
 */
package app.tasks;

import app.common.TaskExecutor;
import app.common.TaskFuture;
import app.sqlite.Query;

public final class ExecutorTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ExecutorTask(Object first, Object second,
            Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
		int kind = this.kind;
		Object fst = this.first;
		Object snd = this.second;
		Object thd = this.third;
        switch(kind) {
        	case 0:
			    QueryInterceptorDatabase database = (QueryInterceptorDatabase) fst;
			    Query query = (Query) snd;
			    QueryInterceptorProgram program = (QueryInterceptorProgram) thd;
			    query.getSql();
			    throw null;
            default:
            	TaskExecutor taskExecutor = (TaskExecutor)fst;
				Runnable r = (Runnable)snd;
				TaskFuture.Callback callback = (TaskFuture.Callback)thd;
				// Which thread runs the DispatchTask is decided by taskExecutor.executor, not by
				// this method.
				taskExecutor.executor.execute(new DispatchTask(r, 1, callback));
        }

    }
}
