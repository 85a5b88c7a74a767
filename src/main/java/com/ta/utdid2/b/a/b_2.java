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
public class b_2 {
    private final File a;
    private final Map<String, Object> b = new HashMap<>();
    // the file's time and length when loaded or last written, -1 when it was absent
    private long c = -1;
    private long d = -1;

    b_2(File file) {
        this.a = file;
        if (file.exists()) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (String key : props.stringPropertyNames()) {
                Object value = decode(props.getProperty(key));
                if (value != null) {
                    b.put(key, value);
                }
            }
        }
        stamp();
    }

    private void stamp() {
        c = a.exists() ? a.lastModified() : -1;
        d = a.exists() ? a.length() : -1;
    }

    private static Object decode(String text) {
        if (text.length() < 2) {
            return null;
        }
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
        char type = value instanceof Integer ? 'i' : value instanceof Long ? 'l'
                : value instanceof Float ? 'f' : value instanceof Boolean ? 'b' : 's';
        return type + ":" + value;
    }

    public long getLong(String key, long defValue) {
        Object value = b.get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    public String getString(String key, String defValue) {
        Object value = b.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public Map<String, ?> getAll() {
        return new HashMap<>(b);
    }

    public a a() {
        return new a();
    }

    /**
     * False when the file was changed or removed since it was loaded or written here.
     */
    public boolean a_5() {
        return c == (a.exists() ? a.lastModified() : -1) && d == (a.exists() ? a.length() : -1);
    }

    /**
     * Pending changes, applied by commit(): a clear first, then puts and removes in order.
     */
    public class a {
        private final Map<String, Object> e = new HashMap<>();
        private boolean f = false;

        public a a(String key, String value) {
            e.put(key, value);
            return this;
        }

        public a a(String key, int value) {
            e.put(key, value);
            return this;
        }

        public a a(String key, long value) {
            e.put(key, value);
            return this;
        }

        public a a(String key, float value) {
            e.put(key, value);
            return this;
        }

        public a a(String key, boolean value) {
            e.put(key, value);
            return this;
        }

        // a removal is kept as the editor itself
        public a a(String key) {
            e.put(key, this);
            return this;
        }

        public a b() {
            f = true;
            return this;
        }

        public boolean commit() {
            Map<String, Object> values = f ? new HashMap<String, Object>() : new HashMap<>(b);
            for (Map.Entry<String, Object> entry : e.entrySet()) {
                if (entry.getValue() == this || entry.getValue() == null) {
                    values.remove(entry.getKey());
                } else {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
            Properties props = new Properties();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                props.setProperty(entry.getKey(), encode(entry.getValue()));
            }
            try (OutputStream out = new FileOutputStream(a)) {
                props.store(out, null);
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
            b.clear();
            b.putAll(values);
            e.clear();
            f = false;
            stamp();
            return true;
        }
    }
}
