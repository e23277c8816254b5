/*
 * Stand-in for a minified library name: an accessibility node.
 */
package L;

public class f_2 {
}
