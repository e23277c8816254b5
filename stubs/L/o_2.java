/*
 * Stand-in for a minified library name: a provider of accessibility nodes.
 */
package L;

public interface o_2 {
}
