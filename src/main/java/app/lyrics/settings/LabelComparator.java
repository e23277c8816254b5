/*
 * Orders package names by their app labels with a locale-aware Collator, for use as a TreeMap
 * comparator.
 */
package app.lyrics.settings;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

public final class LabelComparator implements Comparator {
    public final Collator collator;
    /**
     * Maps package name to label; compare looks both arguments up here, so it is meant only for
     * keys present in this map.
     */
    public final HashMap labels;

    public LabelComparator(Collator collator, HashMap labels) {
        this.collator = collator;
        this.labels = labels;
    }

    @Override
    public final int compare(Object first, Object second) {
        HashMap labels = this.labels;
        int result = this.collator.compare(labels.get((String) first), labels.get((String) second));
        // apps sharing a label are ordered by package name so none of them is dropped
        return result != 0 ? result : ((String) first).compareTo((String) second);
    }
}
