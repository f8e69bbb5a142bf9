/*
 * Implements Statement but declares no fields or methods of its own.
 */
package app.tasks;

import app.sqlite.Statement;

public final class ListenerHost implements Statement {
}
