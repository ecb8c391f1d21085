/*
 * Checks that GameData saves its objects to a zip file and reads them back with ids, names and
 * attribute values unchanged, and that it loads hand-written XML by path. The zip test loads into
 * a GameData that already holds four objects, so the asserts show the load replaces them and
 * resets the next id. The XML test passes the loaded objects to a GamePool, whose extract takes
 * the matching objects out of the pool but not out of the data.
 */
package com.dalvenor.game.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameDataTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void zipRoundTripKeepsObjectsIdsAndValues() throws Exception {
        GameData data = new GameData("Save v1.2");
        GameObject a = data.createNewObject();
        a.setThisAttribute("active");
        // Values with commas, colons, doubled and edge spaces, markup, quotes and a newline must
        // each come back exactly as set.
        a.setThisAttribute("PICKED", "Y,N,N,Y");
        a.setThisAttribute("COLOR", "255:0:12");
        a.setThisAttribute("Old Wizard", " two  spaces ");
        a.setThisAttribute("text", "<html>A &amp; <b>\"B\"</b></html>\nline 2");
        a.setThisAttribute("turns", 3);
        // One item holds a comma, so reading the list back as three items shows it is not stored
        // as plain joined text.
        a.setThisAttributeList("labels", Arrays.asList(new String[] {"A", "b c", "x,y"}));
        // An empty list must still exist after the reload.
        a.setThisAttributeList("empty", new ArrayList());
        a.setName("GameController");
        // This second object gets no name; its name is checked to stay null after the reload.
        data.createNewObject();
        GameObject c = data.createNewObject();
        c.setName("TILE MAGIC VI");
        c.setThisAttribute("gametile");
        c.setThisAttributeBoolean("gone", true);
        // Setting the flag back to false must remove the attribute, not store a false value.
        c.setThisAttributeBoolean("gone", false);
        File file = temp.newFile("save.wizards");
        assertTrue(data.zipToFile(file));

        GameData back = new GameData();
        // Four objects already in the target; the load must drop them, leaving only the three
        // saved ones.
        for (int n = 0; n < 4; n++) {
            back.createNewObject();
        }
        assertTrue(back.zipFromFile(file));
        assertEquals(3, back.getGameObjects().size());
        // The next new object gets id 4, just past the loaded ids 1 to 3, not a count that
        // includes the four made before the load.
        assertEquals(4, back.createNewObject().getId());

        GameObject a2 = back.getGameObjectByName("GameController");
        assertEquals(1, a2.getId());
        // A key set without a value reads back as an empty string.
        assertEquals("", a2.getThisAttribute("active"));
        assertEquals("Y,N,N,Y", a2.getThisAttribute("PICKED"));
        assertEquals("255:0:12", a2.getThisAttribute("COLOR"));
        assertEquals(" two  spaces ", a2.getThisAttribute("Old Wizard"));
        assertEquals(a.getThisAttribute("text"), a2.getThisAttribute("text"));
        assertEquals(3, a2.getThisInt("turns"));
        assertEquals(Arrays.asList(new String[] {"A", "b c", "x,y"}), a2.getThisAttributeList("labels"));
        // A list attribute has no plain text value.
        assertNull(a2.getThisAttribute("labels"));
        assertTrue(a2.hasThisAttribute("empty"));
        assertTrue(a2.getThisAttributeList("empty").isEmpty());

        GameObject c2 = back.getGameObjectByName("TILE MAGIC VI");
        assertEquals(3, c2.getId());
        assertTrue(c2.hasThisAttribute("gametile"));
        assertFalse(c2.hasThisAttribute("gone"));
        // getGameObjects keeps the save order, so its second entry is the unnamed object.
        assertNull(((GameObject) new ArrayList(back.getGameObjects()).get(1)).getName());
    }

    @Test
    public void loadFromPathThenExtractByKind() throws Exception {
        File file = new File(temp.getRoot(), "wizards.xml");
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        // The first object has no id and the second asks for id 1; the asserts expect 1 kept and
        // the missing id assigned as 2.
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gamedata>\n"
            + "<object><block name=\"this\"><attribute key=\"gametile\"/><attribute key=\"number\" value=\"I\"/></block>\n"
            + "  <block name=\"CENTER\"><attribute key=\"imageName\" value=\"StarCrest\"/></block></object>\n"
            + "<object id=\"1\"><block name=\"this\"><attribute key=\"gametile\"/><attribute key=\"number\" value=\"II\"/></block></object>\n"
            + "</gamedata>\n");
        w.close();

        GameData data = new GameData();
        data.loadFromPath(file.getPath());
        GamePool pool = new GamePool(data.getGameObjects());
        ArrayList tiles = pool.extract("gametile");
        assertEquals(2, tiles.size());
        GameObject tile = (GameObject) tiles.get(0);
        assertEquals("I", tile.getThisAttribute("number"));
        GameObject tile2 = (GameObject) tiles.get(1);
        assertEquals("II", tile2.getThisAttribute("number"));
        assertEquals(1, tile2.getId());
        // Block names come back in file order.
        assertEquals(Arrays.asList(new String[] {"this", "CENTER"}), new ArrayList(tile.getAttributeBlockNames()));
        assertEquals("StarCrest", tile.getAttribute("CENTER", "imageName"));
        // The tiles were taken out by the first extract, so a second one finds none, while the
        // data still holds both.
        assertTrue(pool.extract("gametile").isEmpty());
        assertEquals(2, data.getGameObjects().size());
        assertEquals(2, tile.getId());

        try {
            // A missing file must end in a RuntimeException, not a quiet empty load.
            data.loadFromPath("no/such/file.xml");
            fail();
        }
        catch (RuntimeException ex) {
            // the game cannot start without its data
        }
    }
}
