/*
 * Lets list code tell section items apart from other items through one boolean query.
 */
package com.bravorix.sectionlist;

public interface Item {
    public boolean isSection();
}
