/*
 * Stand-in for a minified library name: a view-model initializer for one class.
 */
package U;

public class d_2 {
    public final Class<?> a;

    public d_2(Class<?> a) {
        this.a = a;
    }
}
