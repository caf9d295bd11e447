/*
 * Opens the game database twice for different players. The second open must keep rows written by
 * the first, still serve the asset data and leave the preferences saved by the first open.
 */
package com.vallenex.sango.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenerTest {
    @Test
    public void databaseBuiltUnderSharedKeyReopensForPlayerAndKeepsFirstPlayer() {
        Context context = RuntimeEnvironment.getApplication();
        // First open: built from the asset under the shared key, then re-keyed for alice.
        new DatabaseOpener(context, "alice").db.execSQL("insert into const_inst values('mark', 'kept')");
        // The file exists now: it opens under the player key with its rows intact.
        DatabaseOpener again = new DatabaseOpener(context, "bob");
        // translate finds the row inserted through the first opener, so the second open reused the
        // file and did not rebuild it.
        assertEquals("kept", new ConstRepository(again.db).translate("mark"));
        assertEquals("陈留", new CityRepository(again.db).findByName("C2", 2).name);
        SharedPreferences prefs = context.getSharedPreferences("com.vallenex.sango.preferences", Context.MODE_PRIVATE);
        // The later open for bob does not overwrite the player saved on the first open.
        assertEquals("alice", prefs.getString("player", ""));
        assertEquals("www.publisher.example", prefs.getString("password", ""));
        assertTrue(prefs.getBoolean("login", false));
    }
}
