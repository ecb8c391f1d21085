package com.dalvenor.game.objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * One object of a GameData: an id, an optional name, and named blocks of attributes. Each block
 * maps a key to a String value ("" for a flag) or to a list of Strings. The block named "this"
 * holds the object's own attributes. Blocks and keys keep the order they were first written in.
 */
public class GameObject {
    private static final String THIS = "this";

    private long id;
    private String name;
    private GameData gameData;
    private LinkedHashMap blocks = new LinkedHashMap();

    GameObject(GameData gameData, long id) {
        this.gameData = gameData;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GameData getGameData() {
        return gameData;
    }

    /**
     * Sets a flag: the key is present with the value "".
     */
    public void setThisAttribute(String key) {
        setAttributeValue(THIS, key, "");
    }

    /**
     * Sets a value, replacing any old one. A null value removes the key.
     */
    public void setThisAttribute(String key, String value) {
        setAttributeValue(THIS, key, value);
    }

    public void setThisAttribute(String key, int value) {
        setAttributeValue(THIS, key, String.valueOf(value));
    }

    /**
     * True sets a flag, false removes the key, so readers only test for presence.
     */
    public void setThisAttributeBoolean(String key, boolean value) {
        setAttributeValue(THIS, key, value ? "" : null);
    }

    /**
     * Stores the toString() of each element, in order. An empty list stays present and empty. A
     * null collection removes the key.
     */
    public void setThisAttributeList(String key, Collection values) {
        ArrayList list = null;
        if (values != null) {
            list = new ArrayList();
            Iterator i = values.iterator();
            while (i.hasNext()) {
                list.add(String.valueOf(i.next()));
            }
        }
        setAttributeValue(THIS, key, list);
    }

    public String getThisAttribute(String key) {
        return getAttribute(THIS, key);
    }

    /**
     * The value as an int, or 0 when it is absent or not a number.
     */
    public int getThisInt(String key) {
        Integer i = getInteger(THIS, key);
        return i == null ? 0 : i.intValue();
    }

    /**
     * True for flags, values and lists alike.
     */
    public boolean hasThisAttribute(String key) {
        return hasAttribute(THIS, key);
    }

    /**
     * A new list of the Strings stored under the key, or null when the key is absent or holds a
     * single value.
     */
    public ArrayList getThisAttributeList(String key) {
        Object value = getAttributeValue(THIS, key);
        if (value instanceof ArrayList) {
            return new ArrayList((ArrayList) value);
        }
        return null;
    }

    /**
     * The value in the block, "" for a flag, null when the block or key is missing or the key
     * holds a list.
     */
    public String getAttribute(String blockName, String key) {
        Object value = getAttributeValue(blockName, key);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    public boolean hasAttribute(String blockName, String key) {
        return getAttributeValue(blockName, key) != null;
    }

    /**
     * The value as an Integer, or null when it is absent, a flag, a list or not a number.
     */
    public Integer getInteger(String blockName, String key) {
        String value = getAttribute(blockName, key);
        if (value != null) {
            try {
                return Integer.valueOf(value.trim());
            }
            catch (NumberFormatException ex) {
                // Not a number; treated as absent.
            }
        }
        return null;
    }

    /**
     * The block names in the order they were first written, "this" included.
     */
    public Collection getAttributeBlockNames() {
        return new ArrayList(blocks.keySet());
    }

    /**
     * The block's key to value map, in order, or null if there is no such block.
     */
    LinkedHashMap getBlock(String blockName) {
        return (LinkedHashMap) blocks.get(blockName);
    }

    /**
     * Stores a String or an ArrayList of Strings, creating the block on first write. A null value
     * removes the key.
     */
    void setAttributeValue(String blockName, String key, Object value) {
        LinkedHashMap block = getBlock(blockName);
        if (value == null) {
            if (block != null) {
                block.remove(key);
            }
            return;
        }
        if (block == null) {
            block = new LinkedHashMap();
            blocks.put(blockName, block);
        }
        block.put(key, value);
    }

    private Object getAttributeValue(String blockName, String key) {
        LinkedHashMap block = getBlock(blockName);
        return block == null ? null : block.get(key);
    }
}
