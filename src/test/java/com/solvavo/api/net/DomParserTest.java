/*
 * Parses a small XML shelf in script with the DOM parser and checks the root name, the element
 * list, attribute values, text, parent links and child lookups. All of these come back as one
 * joined string. It also checks that a document carrying a DOCTYPE is refused with the code 100.
 */
package com.solvavo.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DOMParser and the DOMDocument it gives, as scripts use them. */
@RunWith(RobolectricTestRunner.class)
public class DomParserTest {
    @Test
    public void parsesXmlIntoElementsAttributesAndText() throws Exception {
        AppDriver.startApp();
        assertTrue(AppDriver.run("var doc = new voltmx.DOMParser().parseFromString(\n"
                + "  '<shelf><book id=\"1\" lang=\"en\">Dune</book><book id=\"2\">Emma</book></shelf>', 'text/xml');\n"
                + "var books = doc.getElementsByTagName('book');\n"
                + "var root = doc.documentElement;\n"
                + "var rejected; try { new voltmx.DOMParser().parseFromString('<!DOCTYPE x><x/>', 'text/xml'); }"
                + " catch (e) { rejected = e.code; }"));
        // The expected words map in order: root name, book count, first id, first lang, second
        // book's text, its parent's name, books found from the root, and the root's first child
        // element.
        assertEquals("shelf 2 1 en Emma shelf 2 book", AppDriver.eval("[root.nodeName, books.length, books[0].attributes.id,"
                + " books[0].attributes.lang, books[1].textContent, books[1].parentNode.nodeName,"
                + " root.getElementsByTagName('book').length, root.firstElementChild.nodeName].join(' ')"));
        assertEquals(100.0, AppDriver.eval("rejected"));
    }
}
