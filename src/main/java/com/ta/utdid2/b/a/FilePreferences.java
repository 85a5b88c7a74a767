/*
 * Loads a properties file once into a typed in-memory map, serves every read from that map, and
 * writes the whole map back through Editor.commit(). Each value is stored as a type letter, a
 * separator and its text: an Integer 42 becomes "i:42" and decodes back to 42. After each load or
 * commit the file's time and length are recorded, so isUpToDate() can tell whether the file
 * changed underneath; reads never reload it.
 */
package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A preference store in one file, read when opened. Each value is kept with its type (String,
 * int, long, float or boolean), as a properties entry whose value starts with a type letter.
 */
public class FilePreferences {
    private final File file;
    /**
     * Holds only decoded values: entries too short or with an unknown type letter are left out at
     * load.
     */
    private final Map<String, Object> values = new HashMap<>();
    // the file's time and length when loaded or last written, -1 when it was absent
    private long lastModified = -1;
    private long length = -1;

    FilePreferences(File file) {
        this.file = file;
        if (file.exists()) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (String key : props.stringPropertyNames()) {
                Object value = decode(props.getProperty(key));
                // decode returns null for text shorter than two characters or with an unknown type
                // letter, so such keys are skipped.
                if (value != null) {
                    values.put(key, value);
                }
            }
        }
        // Also runs when the file is absent, recording -1 for both, so isUpToDate() stays true
        // until the file appears.
        stamp();
    }

    private void stamp() {
        lastModified = file.exists() ? file.lastModified() : -1;
        length = file.exists() ? file.length() : -1;
    }

    private static Object decode(String text) {
        // At least a type letter and a separator are needed; "s:" decodes to the empty string.
        if (text.length() < 2) {
            return null;
        }
        // The second character is skipped unread. Example: "b:true" gives Boolean.TRUE, and any
        // text other than "true" (ignoring case) gives false.
        String value = text.substring(2);
        switch (text.charAt(0)) {
            case 's':
                return value;
            case 'i':
                return Integer.valueOf(value);
            case 'l':
                return Long.valueOf(value);
            case 'f':
                return Float.valueOf(value);
            case 'b':
                return Boolean.valueOf(value);
            default:
                return null;
        }
    }

    private static String encode(Object value) {
        // Any object other than the four boxed types is written with 's' and its toString().
        char type = value instanceof Integer ? 'i' : value instanceof Long ? 'l'
                : value instanceof Float ? 'f' : value instanceof Boolean ? 'b' : 's';
        return type + ":" + value;
    }

    public long getLong(String key, long defValue) {
        Object value = values.get(key);
        // A value stored under another type, such as the Integer 5, yields defValue.
        return value instanceof Long ? (Long) value : defValue;
    }

    public String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public Map<String, ?> getAll() {
        // A copy, so changes to the returned map do not reach the store.
        return new HashMap<>(values);
    }

    public Editor edit() {
        return new Editor();
    }

    /**
     * False when the file was changed or removed since it was loaded or written here.
     */
    public boolean isUpToDate() {
        return lastModified == (file.exists() ? file.lastModified() : -1)
                && length == (file.exists() ? file.length() : -1);
    }

    /**
     * Pending changes, applied by commit(): a clear first, then puts and removes in order.
     */
    public class Editor {
        private final Map<String, Object> changes = new HashMap<>();
        private boolean cleared = false;

        public Editor putString(String key, String value) {
            changes.put(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        public Editor putFloat(String key, float value) {
            changes.put(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        // a removal is kept as the editor itself
        public Editor remove(String key) {
            // No value put through this editor can be the editor itself, so commit() tells
            // removals apart by identity.
            changes.put(key, this);
            return this;
        }

        public Editor clear() {
            cleared = true;
            return this;
        }

        public boolean commit() {
            // Built on a separate map, so a failed write leaves values unchanged.
            Map<String, Object> committed = cleared ? new HashMap<String, Object>() : new HashMap<>(values);
            for (Map.Entry<String, Object> entry : changes.entrySet()) {
                // A null value, as from putString(key, null), also removes the key.
                if (entry.getValue() == this || entry.getValue() == null) {
                    committed.remove(entry.getKey());
                } else {
                    committed.put(entry.getKey(), entry.getValue());
                }
            }
            Properties props = new Properties();
            for (Map.Entry<String, Object> entry : committed.entrySet()) {
                props.setProperty(entry.getKey(), encode(entry.getValue()));
            }
            // The whole file is rewritten with every committed entry.
            try (OutputStream out = new FileOutputStream(file)) {
                props.store(out, null);
            } catch (IOException ex) {
                ex.printStackTrace();
                // values, changes and cleared stay as they were, so the same commit can be
                // retried.
                return false;
            }
            values.clear();
            values.putAll(committed);
            changes.clear();
            cleared = false;
            // Restamped after this write, so isUpToDate() stays true for the store's own changes.
            stamp();
            return true;
        }
    }
}
