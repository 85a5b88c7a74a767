package com.ta.utdid2.b.a;

import java.io.File;

/**
 * A directory of preference stores, one file each.
 */
public class FilePreferencesDirectory {
    private final File dir;

    public FilePreferencesDirectory(String dir) {
        this.dir = new File(dir);
    }

    /**
     * Opens the named store, creating the directory when absent. The mode is kept for the
     * SharedPreferences-like call; stores are private to the app's files either way.
     */
    public FilePreferences getPreferences(String name, int mode) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new FilePreferences(new File(dir, name));
    }
}
