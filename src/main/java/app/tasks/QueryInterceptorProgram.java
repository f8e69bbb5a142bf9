package app.tasks;

import app.sqlite.Program;

/**
 * Receives a query's bound arguments by index: blob, long and double values.
 */
public final class QueryInterceptorProgram implements Program {
    public final void bindBlob(final int i, final byte[] value) {
        throw null;
    }

    public final void bindLong(final int i, final long value) {
        throw null;
    }

    public final void bindDouble(final int i, final double d) {
        throw null;
    }
}
