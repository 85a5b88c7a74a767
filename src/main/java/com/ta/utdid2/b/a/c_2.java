package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f_2;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Preferences kept in the app's SharedPreferences and mirrored to a store on external storage.
 * On load both copies are synced by their "t" stamps, or by their "t2" stamps when f is set.
 */
public class c_2 {
    // name of the preferences
    private String a = "";
    // directory on external storage
    private String b = "";
    private boolean c = false;
    // compare the "t2" stamps instead of "t"
    private boolean f = false;
    // external storage writable
    private boolean e = false;
    // external storage readable
    private boolean d = false;
    // local preferences and their copy on external storage
    private SharedPreferences a_5 = null;
    private b_2 a_6 = null;
    private SharedPreferences.Editor a_7 = null;
    private b_2.a a_8 = null;
    private Context mContext = null;
    private d_2 a_9 = null;


    public c_2(Context context, String sdcard, String prefsName, boolean syncEnabled, boolean preferLocal) {
        this.c = syncEnabled;
        this.f = preferLocal;
        this.a = prefsName;
        this.b = sdcard;
        this.mContext = context;
        // Zero means no stamp was found.
        long localTime = 0;
        long externalTime = 0;
        String extState = null;
        if (mContext != null) {
            a_5 = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            localTime = a_5.getLong("t", 0);
        }

        try {
            extState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!f_2.isEmpty(extState)) {
            if (extState.equals(Environment.MEDIA_MOUNTED)) {
                e = true;
                d = true;
            } else if (extState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                e = false;
                d = true;
            } else {
                e = false;
                d = false;
            }
        } else {
            e = false;
            d = false;
        }

        // Without a context or an external directory name, only the local copy is used.
        if ((d || e) && mContext != null && !f_2.isEmpty(sdcard)) {
            a_9 = this.a(sdcard);
            if (a_9 != null) {
                // Any failure on the external copy is swallowed, and the handles stay as loaded.
                try {
                    a_6 = a_9.a(prefsName, Context.MODE_PRIVATE);
                    externalTime = a_6.getLong("t", 0);
                    // With f, the copy with the earlier nonzero "t2" overwrites the other, and a
                    // missing stamp loses. Example: local 100, external 200 copies local over
                    // external. Equal stamps copy local outward.
                    if (preferLocal) {
                        localTime = a_5.getLong("t2", 0);
                        externalTime = a_6.getLong("t2", 0);
                        if (localTime < externalTime && localTime > 0) {
                            this.a(a_5, a_6);
                            // Reopened so the handle reflects what was just written.
                            a_6 = a_9.a(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime > externalTime && externalTime > 0) {
                            this.a(a_6, a_5);
                            a_5 = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime == 0 && externalTime > 0) {
                            this.a(a_6, a_5);
                            a_5 = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (externalTime == 0 && localTime > 0) {
                            this.a(a_5, a_6);
                            a_6 = a_9.a(prefsName, Context.MODE_PRIVATE);
                        } else if (localTime == externalTime) {
                            this.a(a_5, a_6);
                            a_6 = a_9.a(prefsName, Context.MODE_PRIVATE);
                        }
                    } else if (localTime > externalTime) {
                        this.a(a_5, a_6);
                        a_6 = a_9.a(prefsName, Context.MODE_PRIVATE);
                    } else if (localTime < externalTime) {
                        this.a(a_6, a_5);
                        a_5 = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    } else if (localTime == externalTime) {
                        this.a(a_5, a_6);
                        a_6 = a_9.a(prefsName, Context.MODE_PRIVATE);
                    }
                } catch (Exception e) {
                }
            }
        }

        // The stamps here are the ones read before syncing. Without f, "t2" is refreshed whenever
        // they differed or both were zero. With f, it is written only when neither copy had one,
        // so it keeps the first creation time.
        if (localTime != externalTime || localTime == 0 && externalTime == 0) {
            long currentTime = System.currentTimeMillis();
            if (!this.f || this.f && localTime == 0 && externalTime == 0) {
                if (a_5 != null) {
                    SharedPreferences.Editor localPrefsEditor = a_5.edit();
                    localPrefsEditor.putLong("t2", currentTime);
                    localPrefsEditor.commit();
                }
                try {
                    if (a_6 != null) {
                        b_2.a externalPrefsEditor = a_6.a();
                        externalPrefsEditor.a("t2", currentTime);
                        externalPrefsEditor.commit();
                    }
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

    /**
     * Also caches the store in a_9, which commit() reopens the external copy from.
     */
    private d_2 a(String directoryName) {
        File extDir = this.a_5(directoryName);
        if (extDir != null) {
            a_9 = new d_2(extDir.getAbsolutePath());
            return a_9;
        } else {
            return null;
        }
    }

    /**
     * The directory is returned even when mkdirs fails, so it may not exist.
     */
    private File a_5(String directoryName) {
        File rootDir = Environment.getExternalStorageDirectory();
        if (rootDir != null) {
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
    private void a(SharedPreferences local, b_2 external) {
        if (local != null && external != null) {
            b_2.a externalEditor = external.a();
            if (externalEditor != null) {
                externalEditor.b();
                Map localMap = local.getAll();
                Iterator iterator = localMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    // Only these five types are copied; any other value, such as a string set, is
                    // dropped.
                    if (value instanceof String) {
                        externalEditor.a(key, (String) value);
                    } else if (value instanceof Integer) {
                        externalEditor.a(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        externalEditor.a(key, ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        externalEditor.a(key, ((Float) value).floatValue());
                    } else if (value instanceof Boolean) {
                        externalEditor.a(key, ((Boolean) value).booleanValue());
                    }
                }

                externalEditor.commit();
            }
        }
    }

    // copies the external store into the local preferences
    private void a(b_2 external, SharedPreferences local) {
        if (external != null && local != null) {
            SharedPreferences.Editor localEditor = local.edit();
            if (localEditor != null) {
                // The local copy is cleared first, so keys absent on the external copy disappear
                // locally.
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
     * Editors are created lazily and reused until commit. The external one is created only when
     * storage was writable at load.
     */
    private void b() {
        if (this.a_7 == null && this.a_5 != null) {
            this.a_7 = this.a_5.edit();
        }

        if (this.e && this.a_8 == null && this.a_6 != null) {
            this.a_8 = this.a_6.a();
        }

        this.b_5();
    }

    /**
     * When a_6.a_5() returns false, pending edits are committed at once. getString calls this too,
     * so a read can commit.
     */
    private boolean b_5() {
        boolean isSynced = false;
        if (this.a_6 != null) {
            isSynced = this.a_6.a_5();
            if (!isSynced) {
                this.commit();
            }
        }

        return isSynced;
    }

    public boolean commit() {
        boolean retval = true;
        long localTime = System.currentTimeMillis();
        boolean isLocalSuccess = true;
        boolean isExternalSuccess = true;
        String extState = null;
        // Without f, every commit stamps "t" with the current time for the next load to compare.
        // With f, "t" is never written here.
        if (this.a_7 != null) {
            if (!this.f && this.a_5 != null) {
                this.a_7.putLong("t", localTime);
            }

            isLocalSuccess = this.a_7.commit();
        }

        if (this.a_5 != null && this.mContext != null) {
            // Reloaded so later reads see the committed values.
            this.a_5 = this.mContext.getSharedPreferences(this.a, Context.MODE_PRIVATE);
        }

        try {
            extState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!f_2.isEmpty(extState)) {
            if (extState.equals(Environment.MEDIA_MOUNTED)) {
                // If storage mounted only after load, the store is opened now and synced whole:
                // local outward without f, inward with f. No external commit happens in that call.
                if (this.a_6 == null) {
                    d_2 store = this.a(this.b);
                    if (store != null) {
                        this.a_6 = store.a(this.a, Context.MODE_PRIVATE);
                        if (!this.f) {
                            this.a(this.a_5, this.a_6);
                        } else {
                            this.a(this.a_6, this.a_5);
                        }

                        this.a_8 = this.a_6.a();
                    }
                } else if (this.a_8 != null) {
                    isExternalSuccess = this.a_8.commit();
                }
            }

            // && binds tighter than ||, so a_6 is checked only in the read-only case.
            if (extState.equals(Environment.MEDIA_MOUNTED) || extState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && this.a_6 != null) {
                try {
                    if (this.a_9 != null) {
                        this.a_6 = this.a_9.a(this.a, Context.MODE_PRIVATE);
                    }
                } catch (Exception ex) {
                    ;
                }
            }
        }

        // False if either commit failed; true when there was nothing to commit.
        if (!isLocalSuccess || !isExternalSuccess) {
            retval = false;
        }

        return retval;
    }

    /**
     * The local value wins. An empty local value falls back to the external copy, and "" is
     * returned if neither has one.
     */
    public String getString(String key) {
        this.b_5();
        if (this.a_5 != null) {
            String value = this.a_5.getString(key, "");
            if (!f_2.isEmpty(value)) {
                return value;
            }
        }

        return this.a_6 != null ? this.a_6.getString(key, "") : "";
    }

    public void putString(String key, String value) {
        // "t" is reserved for the sync stamp. Changes stay pending until commit(), and the
        // external side is skipped when its editor was never created.
        if (!f_2.isEmpty(key) && !key.equals("t")) {
            this.b();
            if (this.a_7 != null) {
                this.a_7.putString(key, value);
            }

            if (this.a_8 != null) {
                this.a_8.a(key, value);
            }
        }

    }

    public void remove(String key) {
        // Same key rules as putString; the removal takes effect on commit().
        if (!f_2.isEmpty(key) && !key.equals("t")) {
            this.b();
            if (this.a_7 != null) {
                this.a_7.remove(key);
            }

            if (this.a_8 != null) {
                this.a_8.a(key);
            }
        }

    }
}
