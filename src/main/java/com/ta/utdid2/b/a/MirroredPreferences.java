/*
 * Keeps one set of key/value preferences in two copies, the app's private SharedPreferences and a
 * FilePreferences store in a directory under the external storage root, and reconciles them once,
 * in the constructor, by copying one whole copy over the other. Writes from putString and remove
 * go into two pending editors that prepareEditors creates on first use, and nothing is saved until
 * commit() runs. commit() stamps and saves the edits, reloads the local copy, and can open the
 * external store late if storage has become mounted since load. Reads come from the local copy
 * first and fall back to the external one.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Preferences kept in the app's SharedPreferences and mirrored to a store on external storage.
 * On load both copies are synced by their "t" stamps, or by their "t2" stamps when preferLocal
 * is set.
 */
public class MirroredPreferences {
    // name of the preferences
    private String prefsName = "";
    // directory on external storage
    private String externalDirName = "";
    private boolean syncEnabled = false;
    // compare the "t2" stamps instead of "t"
    private boolean preferLocal = false;
    // external storage writable
    private boolean externalWritable = false;
    // external storage readable
    private boolean externalReadable = false;
    // local preferences and their copy on external storage
    private SharedPreferences localPrefs = null;
    /**
     * Null when storage was neither readable nor writable at load, the directory name was empty,
     * the context was null, or opening failed; commit() may fill it later.
     */
    private FilePreferences externalPrefs = null;
    /**
     * Created once by prepareEditors and kept across commits, so later puts go into the same
     * editor.
     */
    private SharedPreferences.Editor localEdits = null;
    /**
     * Created only if storage was writable at load and the external copy opened, or by commit()
     * after a late mount; while null, puts reach the local copy only.
     */
    private FilePreferences.Editor externalEdits = null;
    private Context mContext = null;
    /**
     * Set by openExternalStore; commit() reopens externalPrefs from it after each save.
     */
    private FilePreferencesDirectory externalStore = null;


    /**
     * sdcard is a directory name under the external storage root, not a full path. A null context
     * leaves localPrefs null, and the external store is then never opened here.
     */
    public MirroredPreferences(Context context, String sdcard, String prefsName, boolean syncEnabled, boolean preferLocal) {
        this.syncEnabled = syncEnabled;
        this.preferLocal = preferLocal;
        this.prefsName = prefsName;
        this.externalDirName = sdcard;
        this.mContext = context;
        // A copy that is missing or was never stamped counts as stamp 0 in the comparisons below.
        long localTime = 0;
        long externalTime = 0;
        String extState = null;
        if (mContext != null) {
            localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            localTime = localPrefs.getLong("t", 0);
        }

        // If the state query throws, extState stays null and storage is treated as unavailable.
        try {
            extState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Mounted means readable and writable, read-only mounted means readable only, and any
        // other state or a null one means neither.
        if (!StringUtils.isEmpty(extState)) {
            if (extState.equals(Environment.MEDIA_MOUNTED)) {
                externalWritable = true;
                externalReadable = true;
            } else if (extState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                externalWritable = false;
                externalReadable = true;
            } else {
                externalWritable = false;
                externalReadable = false;
            }
        } else {
            externalWritable = false;
            externalReadable = false;
        }

        // The store is opened even when storage is read-only. Any exception during the sync below
        // is swallowed, leaving whatever copies had already been committed.
        if ((externalReadable || externalWritable) && mContext != null && !StringUtils.isEmpty(sdcard)) {
            externalStore = this.openExternalStore(sdcard);
            if (externalStore != null) {
                try {
                    externalPrefs = externalStore.getPreferences(prefsName, Context.MODE_PRIVATE);
                    // Without preferLocal, the later "t" wins. For example, local 500 and external
                    // 300 copy local outward. Equal stamps, including both 0, also copy local
                    // outward.
                    externalTime = externalPrefs.getLong("t", 0);
                    // With preferLocal, the copy with the earlier nonzero "t2" overwrites the
                    // other, and a missing stamp loses. Example: local 100, external 200 copies
                    // local over external. Equal stamps copy local outward.
                    if (preferLocal) {
                        localTime = localPrefs.getLong("t2", 0);
                        externalTime = externalPrefs.getLong("t2", 0);
                        if (localTime < externalTime && localTime > 0) {
                            this.copyToExternal(localPrefs, externalPrefs);
                            // The store is reopened after a copy so the field holds a store loaded
                            // after the copy was committed.
                            externalPrefs = externalStore.getPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime > externalTime && externalTime > 0) {
                            this.copyToLocal(externalPrefs, localPrefs);
                            localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime == 0 && externalTime > 0) {
                            this.copyToLocal(externalPrefs, localPrefs);
                            localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (externalTime == 0 && localTime > 0) {
                            this.copyToExternal(localPrefs, externalPrefs);
                            externalPrefs = externalStore.getPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime == externalTime) {
                            this.copyToExternal(localPrefs, externalPrefs);
                            externalPrefs = externalStore.getPreferences(prefsName, Context.MODE_PRIVATE);
                        }
                    } else if (localTime > externalTime) {
                        this.copyToExternal(localPrefs, externalPrefs);
                        externalPrefs = externalStore.getPreferences(prefsName, Context.MODE_PRIVATE);
                    } else if (localTime < externalTime) {
                        this.copyToLocal(externalPrefs, localPrefs);
                        localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    } else if (localTime == externalTime) {
                        this.copyToExternal(localPrefs, externalPrefs);
                        externalPrefs = externalStore.getPreferences(prefsName, Context.MODE_PRIVATE);
                    }
                } catch (Exception e) {
                }
            }
        }

        // The stamps here are the ones read before syncing. Without preferLocal, "t2" is refreshed
        // whenever they differed or both were zero. With preferLocal, it is written only when
        // neither copy had one, so it keeps the first creation time.
        if (localTime != externalTime || localTime == 0 && externalTime == 0) {
            long currentTime = System.currentTimeMillis();
            // This reduces to "not preferLocal, or both stamps 0". For example, with preferLocal,
            // local "t2" 100 and external "t2" 0 pass the outer test but write nothing here.
            if (!this.preferLocal || this.preferLocal && localTime == 0 && externalTime == 0) {
                if (localPrefs != null) {
                    SharedPreferences.Editor localPrefsEditor = localPrefs.edit();
                    localPrefsEditor.putLong("t2", currentTime);
                    localPrefsEditor.commit();
                }
                // An exception while stamping the external copy is ignored, so the local "t2" can
                // be written without the external one.
                try {
                    if (externalPrefs != null) {
                        FilePreferences.Editor externalPrefsEditor = externalPrefs.edit();
                        externalPrefsEditor.putLong("t2", currentTime);
                        externalPrefsEditor.commit();
                    }
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

    /**
     * Also caches the store in externalStore, which commit() reopens the external copy from.
     */
    private FilePreferencesDirectory openExternalStore(String directoryName) {
        // getExternalDir also creates the directory when it does not exist yet.
        File extDir = this.getExternalDir(directoryName);
        if (extDir != null) {
            externalStore = new FilePreferencesDirectory(extDir.getAbsolutePath());
            return externalStore;
        } else {
            return null;
        }
    }

    private File getExternalDir(String directoryName) {
        File rootDir = Environment.getExternalStorageDirectory();
        if (rootDir != null) {
            // A root of /storage/emulated/0 and a name of abc give /storage/emulated/0/abc.
            File dir = new File(String.format("%s%s%s", rootDir.getAbsolutePath(), File.separator, directoryName));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            return dir;
        } else {
            return null;
        }
    }

    // copies the local preferences into the external store
    private void copyToExternal(SharedPreferences local, FilePreferences external) {
        // The target is cleared first, so keys missing from the source disappear and the target
        // becomes a copy of the source. Only String, Integer, Long, Float and Boolean values are
        // carried over; values of other types are left out.
        if (local != null && external != null) {
            FilePreferences.Editor externalEditor = external.edit();
            if (externalEditor != null) {
                externalEditor.clear();
                Map localMap = local.getAll();
                Iterator iterator = localMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        externalEditor.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        externalEditor.putInt(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        externalEditor.putLong(key, ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        externalEditor.putFloat(key, ((Float) value).floatValue());
                    } else if (value instanceof Boolean) {
                        externalEditor.putBoolean(key, ((Boolean) value).booleanValue());
                    }
                }

                // One commit after all puts, so the clear and the copied values are saved
                // together.
                externalEditor.commit();
            }
        }
    }

    // copies the external store into the local preferences
    private void copyToLocal(FilePreferences external, SharedPreferences local) {
        // The same as copyToExternal in the other direction; boxed values are unboxed when passed
        // to the SharedPreferences editor.
        if (external != null && local != null) {
            SharedPreferences.Editor localEditor = local.edit();
            if (localEditor != null) {
                localEditor.clear();
                Map externalMap = external.getAll();
                Iterator iterator = externalMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        localEditor.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        localEditor.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        localEditor.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        localEditor.putFloat(key, (Float) value);
                    } else if (value instanceof Boolean) {
                        localEditor.putBoolean(key, (Boolean) value);
                    }
                }

                localEditor.commit();
            }
        }
    }

    /**
     * Called before each put or remove. The editors are created lazily, and the freshness check
     * runs before the caller's change is added, so a commit triggered here saves only earlier
     * pending edits.
     */
    private void prepareEditors() {
        if (this.localEdits == null && this.localPrefs != null) {
            this.localEdits = this.localPrefs.edit();
        }

        if (this.externalWritable && this.externalEdits == null && this.externalPrefs != null) {
            this.externalEdits = this.externalPrefs.edit();
        }

        this.commitIfExternalChanged();
    }

    /**
     * When externalPrefs.isUpToDate() returns false, pending edits are committed at once. getString
     * calls this too, so a read can commit.
     */
    private boolean commitIfExternalChanged() {
        // False also when there is no external copy, and no commit happens in that case.
        boolean isSynced = false;
        if (this.externalPrefs != null) {
            isSynced = this.externalPrefs.isUpToDate();
            if (!isSynced) {
                this.commit();
            }
        }

        return isSynced;
    }

    /**
     * Returns false if either editor's commit reported failure; true when nothing was pending.
     */
    public boolean commit() {
        boolean retval = true;
        // This is the commit time used as the new "t", not a stamp read from storage.
        long localTime = System.currentTimeMillis();
        boolean isLocalSuccess = true;
        boolean isExternalSuccess = true;
        String extState = null;
        // Without preferLocal, every commit stamps "t" with the current time for the next load to
        // compare. With preferLocal, "t" is never written here.
        if (this.localEdits != null) {
            if (!this.preferLocal && this.localPrefs != null) {
                this.localEdits.putLong("t", localTime);
            }

            // SharedPreferences.Editor.commit writes synchronously and returns whether the write
            // succeeded.
            isLocalSuccess = this.localEdits.commit();
        }

        // The local copy is reloaded after every commit.
        if (this.localPrefs != null && this.mContext != null) {
            this.localPrefs = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        }

        try {
            extState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!StringUtils.isEmpty(extState)) {
            if (extState.equals(Environment.MEDIA_MOUNTED)) {
                // If storage mounted only after load, the store is opened now and synced whole:
                // local outward without preferLocal, inward with it. No external commit happens in
                // that call.
                if (this.externalPrefs == null) {
                    // This also caches the directory in externalStore for the reopen below.
                    FilePreferencesDirectory store = this.openExternalStore(this.externalDirName);
                    if (store != null) {
                        this.externalPrefs = store.getPreferences(this.prefsName, Context.MODE_PRIVATE);
                        if (!this.preferLocal) {
                            this.copyToExternal(this.localPrefs, this.externalPrefs);
                        } else {
                            this.copyToLocal(this.externalPrefs, this.localPrefs);
                        }

                        // From here on putString and remove write to both copies.
                        this.externalEdits = this.externalPrefs.edit();
                    }
                } else if (this.externalEdits != null) {
                    // The external editor never receives "t", so the external "t" changes only
                    // when a sync copies the local map over it.
                    isExternalSuccess = this.externalEdits.commit();
                }
            }

            // && binds tighter than ||, so externalPrefs is checked only in the read-only case.
            if (extState.equals(Environment.MEDIA_MOUNTED) || extState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && this.externalPrefs != null) {
                try {
                    if (this.externalStore != null) {
                        this.externalPrefs = this.externalStore.getPreferences(this.prefsName, Context.MODE_PRIVATE);
                    }
                } catch (Exception ex) {
                    ;
                }
            }
        }

        if (!isLocalSuccess || !isExternalSuccess) {
            retval = false;
        }

        return retval;
    }

    /**
     * Only saved values are seen, and uncommitted puts are not. An empty local value falls
     * through, so local "" and external "abc" give "abc", and a key present in neither copy gives
     * "".
     */
    public String getString(String key) {
        this.commitIfExternalChanged();
        if (this.localPrefs != null) {
            String value = this.localPrefs.getString(key, "");
            if (!StringUtils.isEmpty(value)) {
                return value;
            }
        }

        return this.externalPrefs != null ? this.externalPrefs.getString(key, "") : "";
    }

    /**
     * Empty keys and "t", the sync stamp, are ignored, while "t2" can still be overwritten. The
     * value reaches storage only when commit() runs.
     */
    public void putString(String key, String value) {
        if (!StringUtils.isEmpty(key) && !key.equals("t")) {
            this.prepareEditors();
            if (this.localEdits != null) {
                this.localEdits.putString(key, value);
            }

            if (this.externalEdits != null) {
                this.externalEdits.putString(key, value);
            }
        }

    }

    /**
     * Follows the same key rules as putString, and the removal also waits for commit().
     */
    public void remove(String key) {
        if (!StringUtils.isEmpty(key) && !key.equals("t")) {
            this.prepareEditors();
            if (this.localEdits != null) {
                this.localEdits.remove(key);
            }

            if (this.externalEdits != null) {
                this.externalEdits.remove(key);
            }
        }

    }
}
