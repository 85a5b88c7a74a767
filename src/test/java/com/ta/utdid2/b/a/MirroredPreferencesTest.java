/*
 * Robolectric tests of MirroredPreferences against its two stores: a SharedPreferences file named
 * prefs and a FilePreferences file in a utdid directory on external storage. Each test writes the
 * stores directly, constructs MirroredPreferences, and reads the stores back. The tests check
 * three things: writes and removals reach both stores, construction copies the store with the
 * winning stamp over the other, and the stamp key is kept out of ordinary values.
 */
package com.ta.utdid2.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MirroredPreferencesTest {
    private Context context;

    /**
     * The external store lives on external storage, so the storage state is set to mounted before
     * each test.
     */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences local() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * The tests expect this to open the same file that MirroredPreferences mirrors into.
     */
    private FilePreferences external() {
        return new FilePreferencesDirectory(new File(Environment.getExternalStorageDirectory(), "utdid").getAbsolutePath())
                .getPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** Both copies hold key "a" with their own value and stamp (0 leaves the stamp out). */
    private void copies(String stamp, long localStamp, long externalStamp) {
        SharedPreferences.Editor editor = local().edit().clear().putString("a", "local");
        if (localStamp > 0) {
            editor.putLong(stamp, localStamp);
        }
        editor.commit();
        FilePreferences.Editor externalEditor = external().edit().clear().putString("a", "external");
        if (externalStamp > 0) {
            externalEditor.putLong(stamp, externalStamp);
        }
        externalEditor.commit();
    }

    @Test
    public void putRemoveAndCommitReachBothCopiesAndANewInstance() {
        MirroredPreferences prefs = new MirroredPreferences(context, "utdid", "prefs", true, false);
        prefs.putString("device", "d-1");
        prefs.putString("user", "u-1");
        prefs.commit();
        prefs.remove("user");
        prefs.commit();
        assertEquals("d-1", prefs.getString("device"));

        MirroredPreferences reopened = new MirroredPreferences(context, "utdid", "prefs", true, false);
        assertEquals("d-1", reopened.getString("device"));
        // A removed key reads back as an empty string through MirroredPreferences, but as null
        // from FilePreferences with a null default.
        assertEquals("", reopened.getString("user"));
        assertEquals("d-1", external().getString("device", null));
        assertEquals(null, external().getString("user", null));
    }

    @Test
    public void theNewerStampWins() {
        // Local stamp 200 beats external 100 under key t, so merely constructing
        // MirroredPreferences copies local over external.
        copies("t", 200, 100);
        new MirroredPreferences(context, "utdid", "prefs", true, false);
        assertEquals("local", external().getString("a", null));

        // Reversed, 100 against 200: the external store wins and is written back into the local
        // file.
        copies("t", 100, 200);
        assertEquals("external", new MirroredPreferences(context, "utdid", "prefs", true, false).getString("a"));
        assertEquals("external", local().getString("a", null));
    }

    @Test
    public void preferLocalKeepsTheEarlierCreationStampAndAMissingStampLoses() {
        // With the last flag true the stamp key is t2 and the lower stamp wins, so local 100 beats
        // external 200.
        copies("t2", 100, 200);
        new MirroredPreferences(context, "utdid", "prefs", true, true);
        assertEquals("local", external().getString("a", null));

        // A local store with no t2 stamp loses even to 200, and the external stamp is copied over
        // along with the data.
        copies("t2", 0, 200);
        new MirroredPreferences(context, "utdid", "prefs", true, true);
        assertEquals("external", local().getString("a", null));
        assertEquals(200, local().getLong("t2", 0));
    }

    @Test
    public void theStampKeyIsReserved() {
        MirroredPreferences prefs = new MirroredPreferences(context, "utdid", "prefs", true, false);
        // A string put under t, the stamp key, does not reach the external store, while k does,
        // and the local file still holds a positive long stamp.
        prefs.putString("t", "x");
        prefs.putString("k", "v");
        prefs.commit();
        assertEquals(null, external().getString("t", null));
        assertEquals("v", external().getString("k", null));
        assertTrue(local().getLong("t", 0) > 0);
    }
}
