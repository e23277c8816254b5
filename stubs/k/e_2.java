/*
 * Stand-in for a minified library name: run when the pointer rests on a popup menu item; it closes
 * the menu shown after the hovered one.
 */
package k;

public class e_2 implements Runnable {
    public final Object owner;
    public final f_2 next;
    public final o_2 item;
    public final m_2 menu;

    public e_2(Object owner, f_2 next, o_2 item, m_2 menu) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null) {
            next.b.close(false);
        }
    }
}
