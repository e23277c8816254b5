/*
 * A set of options held in a map.
 */
package app.options;

import java.util.LinkedHashMap;

public abstract class OptionsBase {
    public final LinkedHashMap map = new LinkedHashMap();
}
