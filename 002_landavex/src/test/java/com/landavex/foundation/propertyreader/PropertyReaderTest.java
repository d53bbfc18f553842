/*
 * Checks the annotation-driven property reader, the reflection-based reader and the bean adapters.
 * Item shows which annotated getters getProperties reports: the expected map drops the unannotated
 * getter, an empty string, an unspecified standard enumeration and an int equal to its undefined
 * value (-1 by default for count, 0 for size). A false boolean marked isAlwaysShown is kept.
 * Property names drop the get prefix and lower the next letter, while is getters keep their full
 * name, such as isShown.
 */
package com.landavex.foundation.propertyreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.foundation.utilities.IStandardEnumeration;

import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyReaderTest {

    /**
     * UNKNOWN reports itself as unspecified, which is why getOtherLevel is missing from the
     * expected map; HIGH is reported under its presentation name "Level high".
     */
    enum Level implements IStandardEnumeration {
        UNKNOWN, HIGH;

        @Override
        public boolean isUnspecifiedValue() {
            return this == UNKNOWN;
        }

        @Override
        public String getStandardName() {
            return name();
        }

        @Override
        public String getPresentationName() {
            return "Level " + name().toLowerCase();
        }
    }

    public static class Item {
        @Property
        public String getName() {
            return "item";
        }

        @Property
        public String getNote() {
            return "";
        }

        @Property(isAlwaysShown = true)
        public boolean isShown() {
            return false;
        }

        @Property
        public Level getLevel() {
            return Level.HIGH;
        }

        @Property
        public Level getOtherLevel() {
            return Level.UNKNOWN;
        }

        @IntProperty
        public int getCount() {
            return -1;
        }

        @IntProperty(undefinedValue = 0)
        public int getSize() {
            return -1;
        }

        public String getPlain() {
            return "plain";
        }
    }

    public static class SubItem extends Item {
        @Override
        public String getName() {
            return "sub";
        }
    }

    /**
     * Implementing Supplier<String> gives Holder a compiler-made bridge method get() beside the
     * declared one, and is() is a bare prefix; neither may break reading the real property name.
     */
    public static class Holder implements Supplier<String> {
        @Override
        public String get() {
            return "held";
        }

        public boolean is() {
            return true;
        }

        @Property
        public String getName() {
            return "holder";
        }
    }

    @Test
    void annotatedGettersAreReadAsSetProperties() {
        final AnnotatedPropertyReader reader = new AnnotatedPropertyReader();
        final Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("name", "sub");
        expected.put("isShown", false);
        expected.put("level", "Level high");
        expected.put("size", -1);
        assertEquals(expected, new LinkedHashMap<>(reader.getProperties(new SubItem())));

        assertEquals("item", reader.getProperty(new Item(), "name", String.class));
        // getProperty gives null for a getter without @Property, even though the method exists and
        // returns "plain".
        assertNull(reader.getProperty(new Item(), "plain", String.class));
        assertTrue(reader.hasProperty(new Item(), "size"));
        // hasProperty filters like getProperties: the count at its undefined value -1 and the
        // empty note both count as absent.
        assertFalse(reader.hasProperty(new Item(), "count"));
        assertFalse(reader.hasProperty(new Item(), "note"));
        // getPropertyType reports the declared return type Level, even though getProperties
        // reports the value as its presentation string.
        assertEquals(Level.class, reader.getPropertyType(Item.class, "level"));
        assertNull(reader.getPropertyType(Item.class, "plain"));
    }

    @Test
    void classesWithMethodsNamedGetOrIsAreRead() {
        assertEquals("holder", new AnnotatedPropertyReader().getProperty(new Holder(), "name", String.class));
        assertEquals("holder", new ReflectionBasedPropertyReader(Holder.class).readProperty(new Holder(), "name"));
    }

    @Test
    void gettersAreReadByReflectionAndThroughAdapters(@TempDir final File dir) {
        final ReflectionBasedPropertyReader reader = new ReflectionBasedPropertyReader(Bean.class);
        final Bean bean = new Bean(7, true);
        assertEquals(7, reader.readProperty(bean, "number"));
        assertEquals(true, reader.readProperty(bean, "valid"));
        // Both the bare name and the full name of an is getter resolve to the same value.
        assertEquals(true, reader.readProperty(bean, "isValid"));
        assertNull(reader.readProperty(bean, "missing"));
        assertTrue(reader.hasProperty("number"));
        assertFalse(reader.hasProperty("missing"));

        final BeanPropertyReader<TFile> files = new BeanPropertyReader<>(new TFileBeanAdapter());
        final TFile file = new TFile(dir, "sub/../a.txt");
        // The adapter reports the path normalised, so sub/.. disappears and the expected value is
        // the absolute path of dir/a.txt.
        assertEquals(new File(dir, "a.txt").getAbsolutePath(), files.readProperty(file, "path"));
        assertTrue(files.hasProperty("path"));
        assertFalse(files.hasProperty("info"));
        // The string adapter reports the string itself under "info".
        assertEquals("text", new BeanPropertyReader<>(new StringBeanAdapter()).readProperty("text", "info"));
    }
}
