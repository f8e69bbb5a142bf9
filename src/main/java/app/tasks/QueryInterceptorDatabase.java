package app.tasks;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.sqlite.Database;
import app.sqlite.Query;

/**
 * Both query overloads first bind the query's arguments into a fresh QueryInterceptorProgram.
 */
public final class QueryInterceptorDatabase implements Database {
    public final Cursor query(final Query query) {
        final QueryInterceptorProgram queryInterceptorProgram = new QueryInterceptorProgram();
        query.bindTo(queryInterceptorProgram);
        throw null;
    }

    public final Cursor query(final Query query,
            final CancellationSignal cancellationSignal) {
        final QueryInterceptorProgram queryInterceptorProgram = new QueryInterceptorProgram();
        query.bindTo(queryInterceptorProgram);
        throw null;
    }
}
