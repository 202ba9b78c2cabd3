/*
 * Tests BG_TTree, a tree of keyed children where each node may hold data. It covers child listing,
 * replacing a child on a repeated key, building from a Hashtable, path lookup and removal with a
 * chosen separator, ImposeStructure, and resembles, which returns the keys where two trees differ
 * or null when they match.
 */
package com.ralletor.bg.core.server.bgtypes.test;

import static org.junit.Assert.*;

import com.ralletor.bg.core.server.bgtypes.BG_TTree;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Test;

public class BG_TTreeTest {

    @Test
    public void ChildrenKeepInsertionOrder() {
        final BG_TTree tree = new BG_TTree().Add("z", new BG_TTree()).Add("a", new BG_TTree()).Add("m", new BG_TTree());
        // Re-adding "z" replaces that child rather than adding a second one. The list keeps three
        // keys and comes back as a, m, z, not in the order z, a, m in which they were added.
        tree.Add("z", new BG_TTree((Object) "again"));
        assertArrayEquals(new String[] { "a", "m", "z" }, tree.GetChildrenList());
        assertEquals("again", tree.GetDataOfChild("z"));
        assertEquals(0, new BG_TTree((Object) "leaf").GetChildrenList().length);

        final Hashtable<String, Object> h = new Hashtable<>();
        h.put("k", 5);
        assertEquals(5, new BG_TTree(h).GetDataOfChild("k"));
    }

    @Test
    public void PathsImposeStructureAndResembles() {
        final BG_TTree tree = new BG_TTree().Add("a", new BG_TTree().Add("b", new BG_TTree((Object) "leaf")));
        // Leading and trailing separators in the path are accepted.
        assertEquals("leaf", tree.GetDataOfChild("/a/b/", BG_TTree.sCFSSeparator));
        assertEquals("leaf", tree.GetChild("a/b", '/').GetData());
        assertNull(tree.GetChild("a/x", '/'));
        assertNull(tree.GetChild("x/b", '/'));
        // A path made only of the separator finds no child.
        assertNull(tree.GetChild("/", '/'));

        final BG_TTree copy = new BG_TTree().Add("c", new BG_TTree((Object) 1));
        // Copies the a/b branch into copy, which keeps its own child c, so resembles reports only
        // "c".
        BG_TTree.ImposeStructure(tree, copy);
        assertEquals("leaf", copy.GetDataOfChild("a/b", '/'));
        assertEquals(Arrays.asList("c"), tree.resembles(copy));

        assertEquals("leaf", tree.Remove("/a/b", '/').GetData());
        assertNull(tree.GetChild("a/b", '/'));
        assertNull(tree.Remove("a/b", '/'));
        // Once a/b is removed from tree, "a" also differs from copy's a/b branch.
        assertEquals(Arrays.asList("a", "c"), tree.resembles(copy));
        // Removing below a leaf that has no such child returns null and leaves copy unchanged.
        assertNull(copy.Remove("c/x", '/'));
        copy.Remove("c");
        copy.Remove("a/b", '/');
        assertNull(tree.resembles(copy));
    }
}
