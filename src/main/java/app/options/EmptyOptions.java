/*
 * The options set with no entries.
 */
package app.options;

public final class EmptyOptions extends OptionsBase {
    public static final EmptyOptions INSTANCE = new EmptyOptions();
}
