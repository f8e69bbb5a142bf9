/*
 * Checked exception without fields or message; it is distinguished purely by type.
 */
package org.brividex.android.exception;

public class NoProxyAddedForAutoSelection extends Exception {
}
