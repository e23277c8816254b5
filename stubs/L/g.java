/*
 * Stand-in for a minified library name: the state that kind 6 of LyricProviderAdapter works on.
 */
package L;

public class g {
    public final Object owner;

    public g(Object owner) {
        this.owner = owner;
    }
}
