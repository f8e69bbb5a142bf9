/*
 * Helpers over a byte source held in linked segments. One reads a line that ends at a known
 * newline index and drops an optional carriage return; the other walks a flattened option trie
 * over the buffered bytes to find the longest option that prefixes them. The bytes of the hex
 * digit string are prepared once when the class loads and kept in a public array.
 */
package oc;

import nc.e_2;
import nc.q_2;
import nc.u_2;

import ob.i_2;

public final class a_2 {
    public static final byte[] a;

    static {
        byte[] bytes = "0123456789abcdef".getBytes(ub.a_2.b);
        i_2.e(bytes, "(this as java.lang.String).getBytes(charset)");
        a = bytes;
    }

    // Reads a line ending at the given newline index, dropping a trailing '\r' if present.
    public static final String a(e_2 source, long newline) {
        i_2.f(source, "<this>");
        String result;
        // A newline at index 0 has no preceding byte, so the carriage-return check is skipped.
        if (newline > 0L) {
            long lastIndex = newline - 1L;
            if (source.l(lastIndex) == (byte) 13) {
                result = source.R(lastIndex, ub.a_2.b);
                // When the byte before the newline is 13, reading stops before it, and 2 rather
                // than 1 accounts for both terminator bytes.
                source.t(2L);
                return result;
            }
        }
        result = source.R(newline, ub.a_2.b);
        source.t(1L);
        return result;
    }

    // Matches the buffer prefix against the options trie; returns the matched index, -1,
    // or -2 when missingAsUnknown is set and more data could change the result.
    public static final int b(e_2 source, q_2 options, boolean missingAsUnknown) {
        i_2.f(source, "<this>");
        i_2.f(options, "options");
        u_2 head = source.v;
        // With no data the answer is -1, unless the caller asked for -2 to signal that more input
        // is needed.
        int unknown = -2;
        if (head == null) {
            return !missingAsUnknown ? -1 : unknown;
        }
        int pos = head.b;
        int limit = head.c;
        byte[] data = head.a;
        u_2 segment = head;
        int triePos = 0;
        int result = -1;
        // Each node starts with a score and a value. A value other than -1 is an option that ends
        // here and becomes the best match so far, so longer matches replace shorter ones.
        l1: while (true) {
            int valueIndex = triePos + 1;
            int[] trie = options.w;
            int score = trie[triePos];
            int index = valueIndex + 1;
            int value = trie[valueIndex];
            if (value != -1) {
                result = value;
            }
            // A null segment means every buffered byte was used. This node's value was already
            // recorded, so that option can still be returned.
            if (segment == null) {
                break;
            }
            int next;
            int nextPos;
            // A negative score marks a run of -score bytes that must all match in order. For score
            // -3 at node position p, trie[p+2..p+4] are compared and the child is read from p+5.
            if (score < 0) {
                int end = score * -1 + index;
                while (true) {
                    nextPos = pos + 1;
                    int byteValue = data[pos] & 0xff;
                    int nextIndex = index + 1;
                    // Any mismatching byte ends the walk with the longest option already matched.
                    if (byteValue != trie[index]) {
                        return result;
                    }
                    int isLast;
                    if (nextIndex == end) {
                        isLast = 1;
                    } else {
                        isLast = 0;
                    }
                    if (nextPos == limit) {
                        i_2.c(segment);
                        segment = segment.f;
                        i_2.c(segment);
                        nextPos = segment.b;
                        limit = segment.c;
                        data = segment.a;
                        // Wrapping back to head means the buffered bytes ran out. In the middle of
                        // a run the outcome is undecided, so the loop exits to the final return;
                        // at the end of a run the child is still read.
                        if (segment == head) {
                            if (isLast == 0) {
                                break l1;
                            }
                            segment = null;
                        }
                    }
                    if (isLast != 0) {
                        next = trie[nextIndex];
                        break;
                    }
                    pos = nextPos;
                    index = nextIndex;
                }
            } else {
                // A non-negative score lists score candidate bytes followed by score child
                // entries, so a match at trie[index] takes its child from trie[index + score].
                nextPos = pos + 1;
                int byteValue = data[pos] & 0xff;
                int end = index + score;
                while (true) {
                    if (index == end) {
                        return result;
                    }
                    if (byteValue == trie[index]) {
                        next = trie[index + score];
                        if (nextPos == limit) {
                            segment = segment.f;
                            i_2.c(segment);
                            nextPos = segment.b;
                            limit = segment.c;
                            data = segment.a;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    index++;
                }
            }
            // A non-negative child is a final option index; a negative one is the negated trie
            // position of the next node.
            if (next >= 0) {
                return next;
            }
            triePos = -next;
            pos = nextPos;
        }
        // Reached when the bytes ran out before the trie walk finished.
        if (missingAsUnknown) {
            return -2;
        }
        return result;
    }
}
