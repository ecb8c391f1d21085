package com.dalvenor.general.util;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * A Hashtable that remembers the order its keys were first put in. keySet() and values() follow
 * that order, and getKey(int) gives the key at a position. Putting a new value for a key already
 * there keeps its position, and may be done while iterating over keySet().
 */
public class OrderedHashtable extends Hashtable {
    private ArrayList order = new ArrayList();

    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        if (old == null) {
            order.add(key);
        }
        return old;
    }

    /**
     * The key that was put in at this position.
     */
    public synchronized Object getKey(int index) {
        return order.get(index);
    }

    public Set keySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                return new OrderIterator(false);
            }

            public int size() {
                return order.size();
            }
        };
    }

    public Collection values() {
        return new AbstractCollection() {
            public Iterator iterator() {
                return new OrderIterator(true);
            }

            public int size() {
                return order.size();
            }
        };
    }

    /**
     * Walks the keys in order, giving either the keys or their values. Only a new key changes the
     * order list, so replacing values while walking is safe.
     */
    private class OrderIterator implements Iterator {
        private boolean giveValues;
        private int index = 0;

        OrderIterator(boolean giveValues) {
            this.giveValues = giveValues;
        }

        public boolean hasNext() {
            return index < order.size();
        }

        public Object next() {
            Object key = order.get(index++);
            return giveValues ? get(key) : key;
        }
    }
}
