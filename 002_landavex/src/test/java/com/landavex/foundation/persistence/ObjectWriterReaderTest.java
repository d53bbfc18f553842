/*
 * Round-trips trees of IPersistable nodes through ObjectWriter.store and ObjectReader.retrieve
 * into zip files, and compares the restored trees with the originals through toString. Node writes
 * one attribute of each supported kind: primitives, strings, string arrays, enum constants,
 * references to other nodes, reference arrays and owned sub-objects. Children come from
 * getPersistableChildren when storing and are reattached through linkParent when reading. The
 * other tests cover nodes whose persist() is false, reusing one writer and one reader across
 * several files, strings longer than 65535 characters, keeping the old file after a failed store,
 * repeated attribute names and malformed archives.
 */
package com.landavex.foundation.persistence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.schlichtherle.truezip.file.TFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectWriterReaderTest {

    /**
     * GREEN overrides toString, which makes it a constant-specific subclass of Color; the tree
     * test later asserts that the very same constant comes back, not merely one that prints
     * "green".
     */
    public enum Color {
        RED, GREEN {
            @Override
            public String toString() {
                return "green";
            }
        }
    }

    /**
     * Node is both the test model and the serialiser under test: writeAttributes and
     * readAttributes must name and order the attributes consistently, or a round trip would lose
     * values.
     */
    public static class Node implements IPersistable {
        String name;
        byte b;
        short h;
        int i;
        long l;
        float f;
        double d;
        boolean flag;
        String[] words;
        Color color;
        Color other;
        Node later;
        Node earlier;
        Node[] refs;
        Node[] owned;
        Node parent;
        /**
         * When false, persist() returns false and the node is left out of the stored file;
         * toString filters such children too, so the expected and the restored strings still
         * match.
         */
        boolean persist = true;
        /**
         * Filled by the constructor and, when reading, by linkParent; getPersistableChildren
         * returns this list itself rather than a copy.
         */
        final List<Node> children = new ArrayList<>();

        public Node() {
        }

        Node(final String name, final Node... children) {
            this.name = name;
            this.children.addAll(Arrays.asList(children));
        }

        @Override
        public String getPersistableType() {
            return getClass().getName();
        }

        @Override
        public boolean persist() {
            return persist;
        }

        @Override
        public void writeAttributes(final IObjectWriter writer) throws IOException {
            writer.writeString("name", name);
            writer.writeByte("b", b);
            writer.writeShort("h", h);
            writer.writeInt("i", i);
            writer.writeLong("l", l);
            writer.writeFloat("f", f);
            writer.writeDouble("d", d);
            writer.writeBoolean("flag", flag);
            writer.writeStringArray("words", words);
            writer.writeEnumConstant("color", color);
            writer.writeOther("other", other);
            writer.writeObjectReference("later", later);
            writer.writeObjectReference("earlier", earlier);
            writer.writeObjectReferenceArray("refs", refs);
            writer.writeOwnedObjects("owned", owned);
        }

        @Override
        public boolean hasPersistableChildren() {
            return !children.isEmpty();
        }

        @Override
        public List<? extends IPersistable> getPersistableChildren() {
            return children;
        }

        @Override
        public void linkParent(final IPersistable parent) {
            // When the reader hands a restored node its parent, the node appends itself to the
            // parent's children, which is how restored children come back under their parent in
            // stored order.
            this.parent = (Node) parent;
            this.parent.children.add(this);
        }

        @Override
        public void readAttributes(final IObjectReader reader) throws RestoreException {
            name = reader.readString("name");
            // b and d are written with writeByte and writeDouble but read with readOther and a
            // requested class, so this checks that readOther decodes values written by the typed
            // writers.
            reader.readOther("b", Byte.class, v -> b = v);
            h = reader.readShort("h");
            i = reader.readInt("i");
            l = reader.readLong("l");
            f = reader.readFloat("f");
            reader.readOther("d", Double.class, v -> d = v);
            flag = reader.readBoolean("flag");
            words = reader.readStringArray("words");
            color = reader.readEnumConstant("color", Color.class);
            reader.readOther("other", Color.class, v -> other = v);
            // References are handed over through consumers rather than returned, unlike the
            // primitive reads around them.
            reader.readObjectReference("later", Node.class, v -> later = v);
            reader.readObjectReference("earlier", Node.class, v -> earlier = v);
            refs = reader.readObjectReferenceArray("refs", Node.class);
            owned = reader.readOwnedObjects("owned", Node.class);
        }

        @Override
        public String toString() {
            // Referenced nodes print by name only through nameOf, because printing them in full
            // would recurse endlessly through cycles such as r1 to c1 and back through c1.earlier;
            // owned nodes print in full.
            return name + "(" + b + "," + h + "," + i + "," + l + "," + f + "," + d + "," + flag + ","
                    + Arrays.toString(words) + "," + color + "," + other + "," + nameOf(later) + ","
                    + nameOf(earlier) + "," + (refs == null ? null : Arrays.stream(refs).map(Node::nameOf).toList())
                    + "," + (owned == null ? null : Arrays.toString(owned)) + ",parent " + nameOf(parent)
                    + ",children " + children.stream().filter(c -> c.persist).collect(Collectors.toList()) + ")";
        }

        private static String nameOf(final Node node) {
            return node == null ? null : node.name;
        }
    }

    /**
     * Part only records its parent and does not join the parent's children, because owned parts
     * are held in the owner's owned array; adding them to children would make the restored string
     * differ from the original.
     */
    public static class Part extends Node {
        public Part() {
        }

        Part(final String name, final Node... children) {
            super(name, children);
        }

        @Override
        public void linkParent(final IPersistable parent) {
            this.parent = (Node) parent;
        }
    }

    /**
     * Stores the given roots in order into one zip file with a fresh writer.
     */
    private static void store(final TFile file, final Node... roots) throws IOException {
        new ObjectWriter().store(file, Arrays.asList(roots));
    }

    @Test
    void storeAndRetrieveGiveTheSameTree(@TempDir final Path dir) throws Exception {
        final Node ownedChild = new Node("ownedChild");
        // owned1 owns a child of its own, so the children of an owned object must be stored and
        // relinked as well; parent fields are set by hand because the constructor fills only
        // children.
        final Node owned1 = new Part("owned1", ownedChild);
        ownedChild.parent = owned1;
        final Node skipped = new Node("skipped");
        skipped.persist = false;
        final Node c1 = new Node("c1");
        final Node c2 = new Node("c2", skipped);
        final Node r1 = new Node("r1", c1, c2);
        c1.parent = r1;
        c2.parent = r1;
        r1.b = -3;
        r1.h = 300;
        r1.i = 70000;
        r1.l = 1L << 40;
        r1.f = 1.5f;
        r1.d = -2.25;
        r1.flag = true;
        // The array holds an empty string, a null and a repeated value, so the format must keep
        // empty apart from null and must not merge the duplicate.
        r1.words = new String[] { "x", "", null, "x" };
        r1.color = Color.GREEN;
        r1.other = Color.RED;
        // r1 refers to its own second child, and c1 refers back to r1 below, giving references in
        // both directions within one tree.
        r1.later = c2;
        r1.owned = new Node[] { owned1, new Part("owned2") };
        Arrays.stream(r1.owned).forEach(o -> o.parent = r1);
        c1.owned = new Node[] { new Part("owned3") };
        c1.owned[0].parent = c1;
        // An empty owned array must come back with length 0, while r2 never sets owned and must
        // come back with null; both are asserted at the end.
        c2.owned = new Node[0];
        c1.earlier = r1;
        // The trailing null must survive as a null element rather than shortening the array.
        c1.refs = new Node[] { r1, c2, null };
        final Node r2 = new Node("r2");
        // This reference crosses from the second root into the first root's tree.
        r2.earlier = c1;
        final Node unstored = new Node("unstored");
        unstored.persist = false;
        final TFile file = new TFile(dir.resolve("tree.zip").toFile());
        // The middle root returns false from persist(), so only r1 and r2 are expected back, in
        // that order.
        store(file, r1, unstored, r2);

        final List<? extends IPersistable> restored = new ObjectReader(getClass().getClassLoader()).retrieve(file);
        // String equality covers values and names only; the assertSame checks below prove that
        // references point at the restored objects, not at copies.
        assertEquals(List.of(r1, r2).toString(), restored.toString());
        final Node n1 = (Node) restored.get(0);
        final Node n2 = (Node) restored.get(1);
        assertSame(Color.GREEN, n1.color);
        assertSame(n1.children.get(1), n1.later);
        assertSame(n1, n1.children.get(0).earlier);
        assertArrayEquals(new Node[] { n1, n1.children.get(1), null }, n1.children.get(0).refs);
        assertSame(n1.children.get(0), n2.earlier);
        assertSame(n1.owned[0], n1.owned[0].children.get(0).parent);
        assertSame(n1, n1.owned[0].parent);
        assertSame(n1.children.get(0), n1.children.get(0).owned[0].parent);
        assertEquals(0, n1.children.get(1).owned.length);
        assertNull(n2.owned);
    }

    @Test
    void oneWriterAndOneReaderHandleFilesInTurn(@TempDir final Path dir) throws Exception {
        // The reported type names no class the reader can load, so retrieving bad.zip must fail
        // with RestoreException.
        final Node unknown = new Node("unknown") {
            @Override
            public String getPersistableType() {
                return "no.such.Kind";
            }
        };
        final Node root = new Node("bad", unknown);
        root.words = new String[] { "w" };
        final ObjectWriter writer = new ObjectWriter();
        final TFile bad = new TFile(dir.resolve("bad.zip").toFile());
        // One writer stores three files in turn, so state from one store must not leak into the
        // next.
        writer.store(bad, List.of(root));
        final TFile first = new TFile(dir.resolve("first.zip").toFile());
        final Node a2 = new Node("a2");
        final Node a1 = new Node("a1");
        a1.later = a2;
        writer.store(first, List.of(a1, a2));
        final TFile second = new TFile(dir.resolve("second.zip").toFile());
        final Node b1 = new Node("b1");
        final Node b2 = new Node("b2");
        b2.earlier = b1;
        writer.store(second, List.of(b1, b2));

        final ObjectReader reader = new ObjectReader(getClass().getClassLoader());
        // The same reader first fails and then reads two good files, and firstRead is compared
        // only after second has been read, so neither a failure nor a later retrieve may change
        // earlier results.
        assertThrows(RestoreException.class, () -> reader.retrieve(bad));
        final List<? extends IPersistable> firstRead = reader.retrieve(first);
        assertEquals(List.of(b1, b2).toString(), reader.retrieve(second).toString());
        assertEquals(List.of(a1, a2).toString(), firstRead.toString());
    }

    @Test
    void longStringsAreStoredAndRetrieved(@TempDir final Path dir) throws Exception {
        // 70000 characters is more than 65535, the largest length an unsigned 16-bit length field
        // can hold.
        final Node node = new Node("n".repeat(70000));
        final TFile file = new TFile(dir.resolve("long.zip").toFile());
        store(file, node);
        // retrieve with a class expects exactly one root of that type and returns it directly.
        assertEquals(node.toString(), new ObjectReader(getClass().getClassLoader()).retrieve(file, Node.class).toString());
    }

    @Test
    void failedStoreKeepsTheOldFile(@TempDir final Path dir) throws Exception {
        final TFile file = new TFile(dir.resolve("kept.zip").toFile());
        store(file, new Node("old"));
        final Node failing = new Node("new") {
            @Override
            public void writeAttributes(final IObjectWriter writer) throws IOException {
                throw new IOException("disk full");
            }
        };
        // The exception comes from inside writeAttributes while kept.zip already exists; the old
        // content must still be readable afterwards, and a later store to the same path must still
        // work.
        assertThrows(IOException.class, () -> store(file, failing));
        assertEquals("old", new ObjectReader(getClass().getClassLoader()).retrieve(file, Node.class).name);
        store(file, new Node("new"));
        assertEquals("new", new ObjectReader(getClass().getClassLoader()).retrieve(file, Node.class).name);
    }

    @Test
    void repeatedAttributeNameIsRefused(@TempDir final Path dir) {
        final Node twice = new Node("twice") {
            @Override
            public void writeAttributes(final IObjectWriter writer) throws IOException {
                super.writeAttributes(writer);
                writer.writeInt("i", 1);
            }
        };
        // Writing "i" a second time within one node's attributes is refused with an
        // AssertionError.
        assertThrows(AssertionError.class, () -> store(new TFile(dir.resolve("twice.zip").toFile()), twice));
    }

    @Test
    void unexpectedContentFails(@TempDir final Path dir) throws Exception {
        final TFile two = new TFile(dir.resolve("two.zip").toFile());
        store(two, new Node("a"), new Node("b"));
        // The single-root form of retrieve fails with RestoreException when the file holds two
        // roots.
        assertThrows(RestoreException.class, () -> new ObjectReader(getClass().getClassLoader()).retrieve(two, Node.class));

        final Path noArchive = dir.resolve("plain.zip");
        // A plain text file is not a zip archive, so reading it fails with a plain IOException.
        Files.writeString(noArchive, "no archive");
        assertThrows(IOException.class,
                () -> new ObjectReader(getClass().getClassLoader()).retrieve(new TFile(noArchive.toFile())));

        final Path wrongMagic = dir.resolve("magic.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(wrongMagic.toFile()))) {
            zos.putNextEntry(new ZipEntry("model.dat"));
            // A valid zip whose model.dat entry starts with other bytes than the reader expects is
            // rejected with the exact message checked below.
            zos.write(new byte[] { 0x20, 0x20, 0x00, 0x05, 0, 1 });
        }
        final IOException exc = assertThrows(IOException.class,
                () -> new ObjectReader(getClass().getClassLoader()).retrieve(new TFile(wrongMagic.toFile())));
        assertEquals("Unexpected file content", exc.getMessage());
    }
}
