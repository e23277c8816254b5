/*
 * Stand-in for a minified library name: told when the pointer enters or leaves a menu item.
 */
package l;

import k.m_2;
import k.o_2;

public interface C0_2 {
    void d(m_2 menu, o_2 item);

    void n(m_2 menu, o_2 item);
}
