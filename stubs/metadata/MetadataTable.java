/*
 * Stand-in for a minified library name: where an emoji font's metadata table lies in its buffer.
 */
package metadata;

public final class MetadataTable {
    public Object buffer;
    public int position;
    public int tableOffset;
    public int count;
}
