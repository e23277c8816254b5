/*
 * Stand-in for a minified library name: one menu shown by a cascading popup.
 */
package k;

public class f_2 {
    public final m_2 b;

    public f_2(m_2 b) {
        this.b = b;
    }
}
