package com.dalvenor.game.objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A copy of a set of GameObjects that can be taken apart by kind. An object is of kind k when its
 * "this" block holds the key k. Extracting removes objects from the pool only, never from the
 * GameData they came from.
 */
public class GamePool {
    private ArrayList pool;

    public GamePool(Collection gameObjects) {
        pool = new ArrayList(gameObjects);
    }

    /**
     * Removes and returns the objects of the given kind, in pool order. The list is empty if
     * there are none.
     */
    public ArrayList extract(String kind) {
        ArrayList ret = new ArrayList();
        Iterator i = pool.iterator();
        while (i.hasNext()) {
            GameObject obj = (GameObject) i.next();
            if (obj.hasThisAttribute(kind)) {
                ret.add(obj);
                i.remove();
            }
        }
        return ret;
    }
}
