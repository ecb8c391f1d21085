package com.dalvenor.game.objects;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An ordered list of GameObjects. It reads the game's XML data file, and saves games and maps as a
 * zip holding one entry in the same XML format:
 * <pre>
 * &lt;gamedata&gt;
 *   &lt;object id="1" name="..."&gt;
 *     &lt;block name="this"&gt;
 *       &lt;attribute key="flag"/&gt;
 *       &lt;attribute key="type" value="MAGIC"/&gt;
 *       &lt;list key="cards"&gt;&lt;item value="W3"/&gt;&lt;/list&gt;
 *     &lt;/block&gt;
 *   &lt;/object&gt;
 * &lt;/gamedata&gt;
 * </pre>
 * Ids start at 1. Saved ids are kept when read back, and new objects then get the highest id + 1.
 */
public class GameData {
    private static final String ZIP_ENTRY_NAME = "gamedata.xml";

    private ArrayList gameObjects = new ArrayList();
    private long nextId = 1;

    public GameData() {
    }

    /**
     * The title names the kind of file for the caller; it is not kept.
     */
    public GameData(String title) {
    }

    public Collection getGameObjects() {
        return gameObjects;
    }

    /**
     * Makes a new unnamed object with the next id and adds it to the end of the list.
     */
    public GameObject createNewObject() {
        GameObject obj = new GameObject(this, nextId++);
        gameObjects.add(obj);
        return obj;
    }

    /**
     * The first object with exactly this name, or null.
     */
    public GameObject getGameObjectByName(String name) {
        Iterator i = gameObjects.iterator();
        while (i.hasNext()) {
            GameObject obj = (GameObject) i.next();
            if (name.equals(obj.getName())) {
                return obj;
            }
        }
        return null;
    }

    /**
     * All objects with exactly this name, in list order. Never null.
     */
    public ArrayList getGameObjectsByName(String name) {
        ArrayList ret = new ArrayList();
        Iterator i = gameObjects.iterator();
        while (i.hasNext()) {
            GameObject obj = (GameObject) i.next();
            if (name.equals(obj.getName())) {
                ret.add(obj);
            }
        }
        return ret;
    }

    /**
     * Reads the XML file at the path (relative to the working directory) and adds its objects in
     * file order. A file that cannot be read throws a RuntimeException naming the absolute path.
     */
    public void loadFromPath(String path) {
        File file = new File(path);
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                readXml(in);
            }
            finally {
                in.close();
            }
        }
        catch (Exception ex) {
            throw new RuntimeException("Cannot load game data from " + file.getAbsolutePath() + ": " + ex, ex);
        }
    }

    /**
     * Writes every object to a zip file, replacing the file. Errors are printed and
     * give false.
     */
    public boolean zipToFile(File file) {
        try {
            ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            try {
                zip.putNextEntry(new ZipEntry(ZIP_ENTRY_NAME));
                writeXml(zip);
                zip.closeEntry();
            }
            finally {
                zip.close();
            }
            return true;
        }
        catch (Exception ex) {
            System.err.println("Cannot save game data to " + file.getAbsolutePath() + ": " + ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the contents of this GameData with the zip file written by zipToFile. Errors are
     * printed and give false.
     */
    public boolean zipFromFile(File file) {
        gameObjects.clear();
        nextId = 1;
        try {
            ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                zip.getNextEntry();
                readXml(zip);
            }
            finally {
                zip.close();
            }
            return true;
        }
        catch (Exception ex) {
            System.err.println("Cannot load game data from " + file.getAbsolutePath() + ": " + ex);
            ex.printStackTrace();
            return false;
        }
    }

    private void readXml(InputStream in) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Element root = builder.parse(in).getDocumentElement();

        // Objects that carry an id keep it; the others are numbered after the highest id.
        ArrayList objectElements = getChildElements(root, "object");
        Iterator i = objectElements.iterator();
        while (i.hasNext()) {
            Element objectElement = (Element) i.next();
            if (objectElement.hasAttribute("id")) {
                long id = Long.parseLong(objectElement.getAttribute("id").trim());
                if (id >= nextId) {
                    nextId = id + 1;
                }
            }
        }

        i = objectElements.iterator();
        while (i.hasNext()) {
            Element objectElement = (Element) i.next();
            GameObject obj;
            if (objectElement.hasAttribute("id")) {
                obj = new GameObject(this, Long.parseLong(objectElement.getAttribute("id").trim()));
                gameObjects.add(obj);
            }
            else {
                obj = createNewObject();
            }
            if (objectElement.hasAttribute("name")) {
                obj.setName(objectElement.getAttribute("name"));
            }
            Iterator b = getChildElements(objectElement, "block").iterator();
            while (b.hasNext()) {
                readBlock(obj, (Element) b.next());
            }
        }
    }

    private void readBlock(GameObject obj, Element blockElement) {
        String blockName = blockElement.getAttribute("name");
        NodeList children = blockElement.getChildNodes();
        for (int n = 0; n < children.getLength(); n++) {
            Node node = children.item(n);
            if (node instanceof Element) {
                Element e = (Element) node;
                String key = e.getAttribute("key");
                if (e.getTagName().equals("attribute")) {
                    obj.setAttributeValue(blockName, key, e.getAttribute("value"));
                }
                else if (e.getTagName().equals("list")) {
                    ArrayList list = new ArrayList();
                    Iterator i = getChildElements(e, "item").iterator();
                    while (i.hasNext()) {
                        list.add(((Element) i.next()).getAttribute("value"));
                    }
                    obj.setAttributeValue(blockName, key, list);
                }
            }
        }
    }

    private ArrayList getChildElements(Element parent, String tagName) {
        ArrayList ret = new ArrayList();
        NodeList children = parent.getChildNodes();
        for (int n = 0; n < children.getLength(); n++) {
            Node node = children.item(n);
            if (node instanceof Element && ((Element) node).getTagName().equals(tagName)) {
                ret.add(node);
            }
        }
        return ret;
    }

    private void writeXml(OutputStream out) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("gamedata");
        doc.appendChild(root);

        Iterator i = gameObjects.iterator();
        while (i.hasNext()) {
            GameObject obj = (GameObject) i.next();
            Element objectElement = doc.createElement("object");
            objectElement.setAttribute("id", String.valueOf(obj.getId()));
            if (obj.getName() != null) {
                objectElement.setAttribute("name", obj.getName());
            }
            root.appendChild(objectElement);

            Iterator b = obj.getAttributeBlockNames().iterator();
            while (b.hasNext()) {
                String blockName = (String) b.next();
                Element blockElement = doc.createElement("block");
                blockElement.setAttribute("name", blockName);
                objectElement.appendChild(blockElement);
                writeBlock(doc, blockElement, obj.getBlock(blockName));
            }
        }

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
    }

    private void writeBlock(Document doc, Element blockElement, LinkedHashMap block) {
        Iterator k = block.keySet().iterator();
        while (k.hasNext()) {
            String key = (String) k.next();
            Object value = block.get(key);
            if (value instanceof ArrayList) {
                Element listElement = doc.createElement("list");
                listElement.setAttribute("key", key);
                Iterator i = ((ArrayList) value).iterator();
                while (i.hasNext()) {
                    Element item = doc.createElement("item");
                    item.setAttribute("value", (String) i.next());
                    listElement.appendChild(item);
                }
                blockElement.appendChild(listElement);
            }
            else {
                Element attribute = doc.createElement("attribute");
                attribute.setAttribute("key", key);
                // A flag is written without a value.
                if (((String) value).length() > 0) {
                    attribute.setAttribute("value", (String) value);
                }
                blockElement.appendChild(attribute);
            }
        }
    }
}
