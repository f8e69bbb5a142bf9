/*
 * Holds the public state of a 150-slot ring: backing array, head, tail and size counters.
 */
package app.queue;

public final class RingBuffer<E> {
    public int capacity = 150;
    public int head = 0;
    public E[] items;
    public int size = 0;
    public int tail = 0;

    public RingBuffer() {
        this.items = (E[]) new Object[150];
    }
}
