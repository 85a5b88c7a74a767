package com.ta.utdid2.b.a;

import java.io.File;

/**
 * A directory of preference stores, one file each.
 */
public class d_2 {
    private final File a;

    public d_2(String dir) {
        this.a = new File(dir);
    }

    /**
     * Opens the named store, creating the directory when absent. The mode is kept for the
     * SharedPreferences-like call; stores are private to the app's files either way.
     */
    public b_2 a(String name, int mode) {
        if (!a.exists()) {
            a.mkdirs();
        }
        return new b_2(new File(a, name));
    }
}
