/*
 * Entries kept in an array with a count of the used slots.
 */
package collection;

public final class EntryMap {
    public int size;
    public Object[] values = new Object[0];
}
