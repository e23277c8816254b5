/*
 * Stand-in for a library class that no library serves under a public name: the platform node
 * provider that kind 6 of LyricProviderAdapter wraps itself in.
 */
package accessibility;

public class NodeProviderWrapper {
    public final Object owner;

    public NodeProviderWrapper(Object owner) {
        this.owner = owner;
    }
}
