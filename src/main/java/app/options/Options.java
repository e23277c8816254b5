/*
 * Holds options in a map and copies every entry of another OptionsBase at construction; the int
 * constructor starts from EmptyOptions.
 */
package app.options;

import kotlin.jvm.internal.Intrinsics;

public final class Options extends OptionsBase {

    public Options(int i) {
        this(EmptyOptions.INSTANCE);
    }

    public Options(OptionsBase initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        this.map.putAll(initialExtras.map);
    }
}
