/*
 * Stand-in for a minified library name: an item of a cascading popup's menu.
 */
package k;

public class o_2 {
}
