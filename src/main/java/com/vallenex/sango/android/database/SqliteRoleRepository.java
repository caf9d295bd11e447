/*
 * Stores and loads game characters in a SQLCipher database that spans three tables. role_base
 * holds identity and family links. role_info holds per-scenario template stats, keyed by code plus
 * scenario and kind or roleType. role_inst holds the per-game copies, keyed by an integer id and a
 * gameId. Read methods join these tables and pass each row to cursorToRole, which finds columns by
 * name, so queries with different column lists can share it. Methods that write open a transaction
 * on the shared handle, mark it successful only after every statement ran, and end it in finally,
 * so a failing statement undoes the whole call. New games are filled by setFlag or insertRole,
 * which copy role_info and role_base rows into role_inst for one gameId.
 */
package com.vallenex.sango.android.database;

import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.SafeArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements RoleDao on a single database handle and keeps no other state, so every public method
 * reads or writes the tables directly and nothing is cached between calls.
 */
public final class SqliteRoleRepository
implements RoleDao
{
    /**
     * The handle comes from the caller and is stored once. This class never opens or closes it.
     */
    private SQLiteDatabase database;

    public SqliteRoleRepository(SQLiteDatabase paramSQLiteDatabase) { this.database = paramSQLiteDatabase; }

    /**
     * Writes one role_inst row straight from the Role's fields and returns that row's id, or -1 if
     * the id query returns no row. The 36 listed columns and the 36 array values line up by
     * position, so adding or removing a column means editing both in the same place. Several
     * fields land in columns whose names differ from the field names: serial goes to gameId, locX
     * to forceId, locY to cityId, baseSpeed to year, charm to loyal and baseIntellect to killed.
     * cursorToRole reads the same pairs back.
     */
    @Override
    public final int insert(Role paramRole) { this.database.beginTransaction();
        int i = -1;
        try {
            this.database.execSQL("INSERT INTO role_inst(code, gameId, forceId, cityId, cityCode, year, health, damage, wise, loyal, virtue, exp, killed, army, weaponCode, shieldCode, special1Code, special2Code, special3Code, special4Code, soldiers, roleType, status, lead, politics, force_possibility, phase, year_born, year_dead, father, mother, spouse, lover, foster_brother, friend_person, hate_person) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", new Object[] {
                    paramRole.code, Integer.valueOf(paramRole.serial), Integer.valueOf(paramRole.getLocX()), Integer.valueOf(paramRole.getLocY()), paramRole.getFiefName(), Integer.valueOf(paramRole.baseSpeed), Integer.valueOf(paramRole.health), Integer.valueOf(paramRole.damage), Integer.valueOf(paramRole.wise), Integer.valueOf(paramRole.charm), Integer.valueOf(paramRole.virtue), Integer.valueOf(paramRole.experience), Integer.valueOf(paramRole.baseIntellect), paramRole.armyTypeName, paramRole.primaryEquipId, paramRole.secondaryEquipId, paramRole.honorific, paramRole.weaponCode, paramRole.portraitPath, paramRole.avatarPath, 
                            Integer.valueOf(paramRole.mobility), Integer.valueOf(paramRole.roleType), paramRole.status, Integer.valueOf(paramRole.baseLead), Integer.valueOf(paramRole.basePolitics), Integer.valueOf(paramRole.ordinal), Integer.valueOf(paramRole.phase), Integer.valueOf(paramRole.yearBorn), Integer.valueOf(paramRole.yearDead), paramRole.getRemark(), paramRole.getNote(), paramRole.getMotto(), paramRole.getTitle(), paramRole.getDescription(), paramRole.getFactionId(), paramRole.getBirthplaceId() });

            Cursor localCursor = null;
            try
            {
                // last_insert_rowid() belongs to the connection and reports the rowid of its
                // latest insert, so it must run on this handle before anything else inserts.
                // Selecting it from role_inst gives one identical row per table row, and only the
                // first is read.
                localCursor = this.database.rawQuery("select last_insert_rowid() from role_inst", null);
                if (localCursor.moveToFirst())
                    i = localCursor.getInt(0);
            }
            finally
            {
                localCursor.close();
            }

            // The commit mark is reached only if both the insert and the id read succeed.
            // Otherwise endTransaction rolls the insert back, and the method throws instead of
            // returning an id.
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }

        return i;
    }

    /**
     * Returns true when any role_inst row in any game has this code. The query has no gameId
     * filter, and limit 0,1 stops after the first match.
     */
    @Override
    public final boolean exists(String paramString)
    {
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select code from role_inst where code=? limit 0,1;", new String[] { paramString });
            boolean bool = localCursor.moveToFirst();
            return bool;
        }
        finally
        {
            localCursor.close();
        }
    }

    /**
     * Builds the display name as surname followed directly by givenname, with no separator, from
     * role_base. It returns the empty string when the code has no row. In SQLite, NULL || text is
     * NULL, so a missing name part gives null rather than a partial name.
     */
    @Override
    public final String readName(String paramString)
    {
        String str = "";
        Cursor localCursor = null;
        try
        {
            localCursor = this.database.rawQuery("select surname||givenname as name from role_base where code = ?;", new String[] { paramString });
            if (localCursor.moveToFirst()) {
                str = localCursor.getString(0);
            }
        }
        finally {
            localCursor.close();
        }

        return str;
    }

    /**
     * Treats the input as codes separated by single spaces, looks each one up as readName does,
     * and appends " " plus the name for each hit, so any non-empty result starts with a space. For
     * example, "c1 c2" with both codes found gives " Name1 Name2", and a code with no row adds
     * nothing. An empty or blank input returns "".
     */
    @Override
    public final String normalizeName(String paramString)
    {
        String str1 = "";

        String arrayOfString[] = paramString.split(" ");

        for (String str2 : arrayOfString)
            if (paramString.trim().length() <= 0);
            else {
                Cursor localCursor = null;
                try {
                    localCursor = this.database.rawQuery("select surname||givenname as name from role_base where code = ?;", new String[] { str2 });
                    if (localCursor.moveToFirst())
                        str1 = str1 + " " + localCursor.getString(0);
                }
                finally
                {
                    localCursor.close();
                }
            }

        return str1;
    }

    /**
     * Loads every role whose role_info row has roletype 1 in the given scenario, ordered by code.
     * Each row becomes a Role through cursorToRole.
     */
    @Override
    public final List<Role> findByGame(int paramInt)
    {
        List<Role> localArrayList = new SafeArrayList<Role>();
        Cursor localCursor = null;
        try {
            // The where clause tests columns of b, so role_base rows with no matching role_info
            // row are dropped, just as with an inner join. The CASE turns a NULL phase into 0, so
            // cursorToRole always reads a number. The b.* part supplies the stat, code and status
            // columns the mapper needs.
            localCursor = this.database.rawQuery("select a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.force_possibility, case when a.phase is NULL then 0 else a.phase end as phase, a.sex, a.year_born, a.year_dead, a.father, a.mother, a.spouse, a.lover, a.foster_brother, a.friend_person, a.hate_person, b.* from role_base a left join role_info b on a.code=b.code where b.roletype = ? and b.scenario = ? order by a.code", new String[] { "1", String.valueOf(paramInt) });

            while (localCursor.moveToNext())
                localArrayList.add(cursorToRole(localCursor));
        }
        finally
        {
            localCursor.close();
        }

        return localArrayList;
    }

    /**
     * Same column list as findByGame, but it filters on kind = 1 across all scenarios, so one code
     * can appear once per scenario.
     */
    @Override
    public final List<Role> findAll()
    {
        List<Role> localArrayList = new SafeArrayList<Role>();
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.force_possibility, case when a.phase is NULL then 0 else a.phase end as phase, a.sex, a.year_born, a.year_dead, a.father, a.mother, a.spouse, a.lover, a.foster_brother, a.friend_person, a.hate_person, b.* from role_base a left join role_info b on a.code=b.code where b.kind = ? order by a.code", new String[] { "1" });

            while (localCursor.moveToNext())
                localArrayList.add(cursorToRole(localCursor));
        }
        finally
        {
            // The cursor is still null only if rawQuery itself threw. The check keeps close() from
            // raising a second exception that would hide the first.
            if (localCursor != null)
                localCursor.close();
        }

        return localArrayList;
    }

    /**
     * Loads kind-1 roles of a single scenario, ordered by code. The int argument is bound as
     * role_info.scenario.
     */
    @Override
    public final List<Role> findByOwner(int paramInt)
    {
        List<Role> localArrayList = new SafeArrayList<Role>();
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.force_possibility, case when a.phase is NULL then 0 else a.phase end as phase, a.sex, a.year_born, a.year_dead, a.father, a.mother, a.spouse, a.lover, a.foster_brother, a.friend_person, a.hate_person, b.* from role_base a left join role_info b on a.code=b.code where b.scenario=? and b.kind = ? order by a.code", new String[] { String.valueOf(paramInt), "1" });

            while (localCursor.moveToNext())
                localArrayList.add(cursorToRole(localCursor));
        }
        finally
        {
            localCursor.close();
        }

        return localArrayList;
    }

    /**
     * Returns the role with the given code in the given scenario, or null when there is none. Only
     * the first row is mapped if the join yields more.
     */
    @Override
    public final Role findByName(int paramInt, String paramString)
    {
        Role localRole = null;
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.force_possibility, case when a.phase is NULL then 0 else a.phase end as phase, a.sex, a.year_born, a.year_dead, a.father, a.mother, a.spouse, a.lover, a.foster_brother, a.friend_person, a.hate_person, b.* from role_base a left join role_info b on a.code=b.code where b.scenario = ? and b.code = ? order by a.code", new String[] { String.valueOf(paramInt), paramString });
            if (localCursor.moveToFirst()) {
                localRole = new Role();
                localRole = cursorToRole(localCursor);
            }
        }
        finally {
            localCursor.close();
        }

        return localRole;
    }

    /**
     * Looks up a kind-1 role by code in any scenario. With no order by, the row that becomes the
     * result is whichever SQLite returns first when the code exists in several scenarios. Returns
     * null when nothing matches.
     */
    @Override
    public final Role findOneByName(String paramString)
    {
        Role localRole = null;
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.force_possibility, case when a.phase is NULL then 0 else a.phase end as phase, a.sex, a.year_born, a.year_dead, a.father, a.mother, a.spouse, a.lover, a.foster_brother, a.friend_person, a.hate_person, b.* from role_base a left join role_info b on a.code=b.code where b.code = ? and b.kind = ?;", new String[] { paramString, "1" });
            if (localCursor.moveToFirst()) {
                localRole = new Role();
                localRole = cursorToRole(localCursor);
            }
        }
        finally {
            localCursor.close();
        }

        return localRole;
    }

 
    /**
     * Returns the highest role_info id. The -1 default survives only if the query returns no row
     * at all. max() over an empty table still returns one row holding NULL.
     */
    @Override
    public final int count2()
    {
        int i = -1;
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select max(id) from role_info;", new String[0]);
            if (localCursor.moveToFirst())
                i = localCursor.getInt(0);
        }
        finally
        {
            localCursor.close();
        }

        return i;
    }

    /**
     * Checks whether any role_base row's full name, with outer spaces trimmed on both sides,
     * equals the trimmed argument. For example, " Zhang Fei " is compared as "Zhang Fei". A null
     * surname or given name makes the concatenation NULL, so that row never matches.
     */
    @Override
    public final boolean hasName(String paramString)
    {
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select * from role_base where trim(surname||givenname)=?;", new String[] { paramString.trim() });
            boolean bool = localCursor.moveToFirst();
            return bool;
        }
        finally
        {
            localCursor.close();
        }
    }

    /**
     * Creates a new character by inserting both its role_base row and its role_info template in
     * one transaction. A failure in either insert leaves neither row behind.
     */
    @Override
    public final void save(Role paramRole)
    {
        this.database.beginTransaction();
        try {
            // Field-to-column pairs here: baseGold is stored as sex, and baseSpeed as
            // year_available. year_born is derived as baseSpeed minus 14, so baseSpeed 190 gives
            // year_born 176 and year_available 190.
            this.database.execSQL("insert into role_base(code, surname, givenname, sex, year_born, year_available, bio) values(?,?,?,?,?,?,?);", new Object[] {
                    paramRole.code, paramRole.surname, paramRole.givenName, Integer.valueOf(paramRole.baseGold), Integer.valueOf(paramRole.baseSpeed - 14), Integer.valueOf(paramRole.baseSpeed), paramRole.bio });

            // Writes 32 values by position. level goes to scenario, baseSpeed to year, and each
            // stat is followed by its max taken from a base field: maxHealth, baseDefense,
            // baseSkill, baseVirtue, virtueMax, baseGuard for leadMax and baseIron for
            // politicsMax. special1Code to special4Code are stored as NULL, and origin fills
            // pictureCode.
            this.database.execSQL("INSERT INTO role_info(code, scenario, cityCode, year, health, healthMax, damage, damageMax, wise, wiseMax, loyal, loyalMax, virtue, virtueMax,exp, killed, army, weaponCode, shieldCode, special1Code, special2Code, special3Code, special4Code, soldiers, roleType, status, lead, leadMax, politics, politicsMax, kind, pictureCode) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                    paramRole.code, Integer.valueOf(paramRole.level), paramRole.getFiefName(), Integer.valueOf(paramRole.baseSpeed), Integer.valueOf(paramRole.health), Integer.valueOf(paramRole.maxHealth), Integer.valueOf(paramRole.damage), Integer.valueOf(paramRole.baseDefense), Integer.valueOf(paramRole.wise), Integer.valueOf(paramRole.baseSkill), Integer.valueOf(paramRole.charm), Integer.valueOf(paramRole.baseVirtue), Integer.valueOf(paramRole.virtue), Integer.valueOf(paramRole.virtueMax), Integer.valueOf(paramRole.experience), Integer.valueOf(paramRole.baseIntellect), paramRole.armyTypeName, paramRole.primaryEquipId, paramRole.secondaryEquipId, null, null, null, null, 
                            Integer.valueOf(paramRole.mobility), Integer.valueOf(paramRole.roleType), paramRole.status, Integer.valueOf(paramRole.baseLead), Integer.valueOf(paramRole.baseGuard), Integer.valueOf(paramRole.basePolitics), Integer.valueOf(paramRole.baseIron), Integer.valueOf(paramRole.kind), paramRole.origin });

            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    /**
     * Rewrites both the role_base row and the kind-1 role_info rows for the Role's code in one
     * transaction, using the same field-to-column pairs as save.
     */
    @Override
    public final void update(Role paramRole)
    {
        this.database.beginTransaction();
        try {
            // Besides the columns save writes, this also sets phase and writes getFactionId() into
            // friend_person. year_born is again derived as baseSpeed minus 14.
            this.database.execSQL("UPDATE role_base SET surname=?, givenname=?, sex=?, year_born=?, year_available=?, phase=?, friend_person=?, bio=? WHERE code = ?;", new Object[] {
                    paramRole.surname, paramRole.givenName, Integer.valueOf(paramRole.baseGold), Integer.valueOf(paramRole.baseSpeed - 14), Integer.valueOf(paramRole.baseSpeed), Integer.valueOf(paramRole.phase), paramRole.getFactionId(), paramRole.bio, paramRole.code });

            // The filter is code plus kind 1, not scenario, so scenario is overwritten from level
            // on every matching row. killed, weaponCode, shieldCode, the special codes, soldiers,
            // roleType, status and kind are not touched here. skillCode comes from getSkillId().
            this.database.execSQL("UPDATE role_info SET scenario=?, cityCode=?, year=?, health=?, healthMax=?, damage=?, damageMax=?, wise=?, wiseMax=?, loyal=?, loyalMax=?, virtue=?, virtueMax=?,exp=?, army=?, lead=?, leadMax=?, politics=?, politicsMax=?, pictureCode=?, skillCode=? where code=? and kind=?;", new Object[] {
                    Integer.valueOf(paramRole.level), paramRole.getFiefName(), Integer.valueOf(paramRole.baseSpeed), Integer.valueOf(paramRole.health), Integer.valueOf(paramRole.maxHealth), Integer.valueOf(paramRole.damage), Integer.valueOf(paramRole.baseDefense), Integer.valueOf(paramRole.wise), Integer.valueOf(paramRole.baseSkill), Integer.valueOf(paramRole.charm), Integer.valueOf(paramRole.baseVirtue), Integer.valueOf(paramRole.virtue), Integer.valueOf(paramRole.virtueMax), Integer.valueOf(paramRole.experience), paramRole.armyTypeName, Integer.valueOf(paramRole.baseLead), Integer.valueOf(paramRole.baseGuard), Integer.valueOf(paramRole.basePolitics), Integer.valueOf(paramRole.baseIron), paramRole.origin, paramRole.getSkillId(), paramRole.code, Integer.valueOf(1) });

            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    /**
     * Removes a character by code across all games in one transaction. Captive and per-game rows
     * go first, then the kind-1 template, then the role_base row, so no step leaves rows that
     * point at a missing base. role_info rows of other kinds stay in place.
     */
    @Override
    public final void deleteByName(String paramString)
    {
        this.database.beginTransaction();
        try {
            this.database.execSQL("delete from captive_inst where roleCode=?", new Object[] { paramString });
            this.database.execSQL("delete from role_inst where code=?", new Object[] { paramString });
            this.database.execSQL("delete from role_info where code=? and kind=?", new Object[] { paramString, Integer.valueOf(1) });
            this.database.execSQL("delete from role_base where code=? ;", new Object[] { paramString });
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes role_inst rows by id, one statement per list element, and commits them together. An
     * empty list commits nothing, and an id that matches no row is passed over silently.
     */
    @Override
    public final void deleteAll(List<Integer> paramList)
    {
        this.database.beginTransaction();
        try {
            Iterator<Integer> localIterator = paramList.iterator();
            while (localIterator.hasNext()) {
                Integer i = localIterator.next();
                this.database.execSQL("delete from role_inst where id=?", new Object[] { i });
            }
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

 
    /**
     * Returns roleType-10 instances of one game and scenario that have the given status. The int
     * arguments are, in order, scenario, gameId and year. The flag chooses an exact year match or
     * every year up to the given one.
     */
    @Override
    public final List<Role> findFiltered(int paramInt1, int paramInt2, int paramInt3, String paramString, boolean paramBoolean)
    {
        List<Role> localArrayList = new SafeArrayList<Role>();
        Cursor localCursor = null;
        try {
            StringBuffer localStringBuffer = new StringBuffer();
            localStringBuffer.append("select a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.sex, c.*, b.healthMax, b.damageMax, b.wiseMax, b.loyalMax, b.virtueMax, b.leadMax, b.politicsMax, b.kind, b.followCode, b.skillCode from role_base a left join role_info b on a.code=b.code left join role_inst c on b.code = c.code where b.scenario=? and c.roleType=? and ");

            // For example, year 190 with the flag true keeps only year 190 rows. With the flag
            // false it keeps every row whose year is 190 or less.
            if (paramBoolean)
                localStringBuffer.append(" c.year=? ");
            else {
                localStringBuffer.append(" c.year<=? ");
            }

            localStringBuffer.append(" and c.status=? and c.gameId = ?; ");
            // The bind order must follow the placeholders as they appear: scenario, the fixed "10"
            // for roleType, year, status, gameId.
            localCursor = this.database.rawQuery(localStringBuffer.toString(), new String[] { String.valueOf(paramInt1), "10", String.valueOf(paramInt3), paramString, String.valueOf(paramInt2) });
            while (localCursor.moveToNext())
                localArrayList.add(cursorToRole(localCursor));
        }
        finally {
            localCursor.close();
        }

        return localArrayList;
    }

 
    /**
     * Picks up to three random instances of one game and scenario that meet every condition in the
     * map. Each key is a role_inst column and its value is the operator and literal placed after
     * it. For example, key "status" with value "='DEAD'" adds c.status='DEAD' and. Only scenario,
     * gameId and the limit are bound as parameters.
     */
    @Override
    public final List<Role> searchByFields(int paramInt1, int paramInt2, Map<String, String> paramMap)
    {
        List<Role> localArrayList = new SafeArrayList<Role>();
        Cursor localCursor = null;
        try {
            StringBuffer localStringBuffer = new StringBuffer();
            ArrayList localArrayList2 = new ArrayList();

            localStringBuffer.append("select  a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.sex, c.*, b.healthMax, b.damageMax, b.wiseMax, b.loyalMax, b.virtueMax, b.leadMax, b.politicsMax, b.followCode, b.skillCode from role_base a left join role_info b on a.code=b.code left join role_inst c on b.code = c.code where b.scenario=? and ");

            localArrayList2.add(String.valueOf(paramInt1));

            Iterator<String> localIterator = paramMap.keySet().iterator();

            // each entry is a column name followed by its condition text
            while (localIterator.hasNext()) {
                String str = (String)localIterator.next();
                localStringBuffer.append("c.");
                localStringBuffer.append(str);
                localStringBuffer.append((String)paramMap.get(str));
                localStringBuffer.append(" and ");
            }

            // Every map entry ends with " and ", and this fixed gameId test closes the chain. An
            // empty map therefore still yields valid SQL: scenario and gameId only.
            localStringBuffer.append(" c.gameId = ? order by random() limit ?; ");
            localArrayList2.add(String.valueOf(paramInt2));
            // This value is bound to the limit placeholder, so at most three rows come back, in
            // random order each call.
            localArrayList2.add("3");
            localCursor = this.database.rawQuery(localStringBuffer.toString(), (String[])localArrayList2.toArray(new String[localArrayList2.size()]));
            while (localCursor.moveToNext())
                localArrayList.add(cursorToRole(localCursor));
        }
        finally {
            localCursor.close();
        }

        return localArrayList;
    }

 
    /**
     * Picks one random enabled role of the scenario and returns its full name under "name" and its
     * code under "code". The map is empty when no role qualifies.
     */
    @Override
    public final Map<String, String> getAttributes(int paramInt)
    {
        Map<String, String> localMap = new HashMap<String,String>();
        Cursor localCursor = null;
        try {
            StringBuffer localStringBuffer = new StringBuffer();

            ArrayList localArrayList = new ArrayList();

            localStringBuffer.append("select a.surname||a.givenname, a.code from role_base a left join role_info b on a.code=b.code where b.scenario=? and b.enabled=1 order by random() limit 1;");
            localArrayList.add(String.valueOf(paramInt));

            localCursor = this.database.rawQuery(localStringBuffer.toString(), (String[])localArrayList.toArray(new String[localArrayList.size()]));

            if (localCursor.moveToFirst()) {
                localMap.put("name", localCursor.getString(0));
                localMap.put("code", localCursor.getString(1));
            }
        }
        finally {
            localCursor.close();
        }

        return localMap;
    }

    /**
     * Lists the codes of roletype-1 templates in one scenario, sorted, without reading role_base
     * or building Role objects.
     */
    @Override
    public final List<String> findKeys(int paramInt)
    {
        ArrayList localArrayList = new ArrayList<String>();
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select code from role_info where roletype = ? and scenario = ? order by code", new String[] { "1", String.valueOf(paramInt) });

            while (localCursor.moveToNext())
                localArrayList.add(localCursor.getString(0));
        }
        finally
        {
            if (localCursor != null)
                localCursor.close();
        }

        return localArrayList;
    }

    /**
     * Fetches the single instance of a code in one scenario and game, or null. Because c.* is
     * selected, the id column is present and cursorToRole stores it in troops, which remove later
     * uses to address the row. The timing values are computed around the query.
     */
    @Override
    public final Role findByKey(int paramInt1, int paramInt2, String paramString)
    {
        long startTime = System.currentTimeMillis();
        Role localObject = null;
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.sex, c.*, b.healthMax, b.damageMax, b.wiseMax, b.loyalMax, b.virtueMax, b.leadMax, b.politicsMax, b.kind, b.pictureCode, b.followCode, b.skillCode from role_base a left join role_info b on a.code=b.code left join role_inst c on b.code = c.code where b.scenario=? and c.code=? and c.gameId = ?;", new String[] { String.valueOf(paramInt1), paramString, String.valueOf(paramInt2) });

            if (localCursor.moveToFirst())
                localObject = cursorToRole(localCursor);
        }
        finally
        {
            localCursor.close();
        }
        long endTime = System.currentTimeMillis();

        new StringBuilder("RoleManager.getRoleInstance time:").append(endTime - startTime).append("ms");

        return localObject;
    }

    /**
     * Lists every instance of one scenario and game, sorted by city code and then code. The where
     * clause has only the scenario and gameId conditions.
     */
    @Override
    public final List<Role> findByGameAndForce(int paramInt1, int paramInt2)
    {
        List<Role> localArrayList = new SafeArrayList<Role>();
        Cursor localCursor = null;
        try {
			StringBuffer localStringBuffer = new StringBuffer();
			ArrayList localArrayList2 = new ArrayList();
			localStringBuffer.append("select  a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.sex, c.*, b.healthMax, b.damageMax, b.wiseMax, b.loyalMax, b.virtueMax, b.leadMax, b.politicsMax, b.pictureCode, b.followCode, b.skillCode from role_base a left join role_info b on a.code=b.code left join role_inst c on b.code = c.code where b.scenario=? and ");
			localArrayList2.add(String.valueOf(paramInt1));
			localStringBuffer.append(" c.gameId = ? order by cityCode, code; ");
			localArrayList2
					.add(String.valueOf(paramInt2));
			localCursor = this.database.rawQuery(
					localStringBuffer.toString(),
					(String[]) localArrayList2.toArray(new String[localArrayList2
							.size()]));
			while (localCursor.moveToNext()) {
				localArrayList.add(cursorToRole(localCursor));
			}
		} finally {
			localCursor.close();
		}
        return localArrayList;
    }
   
    /**
     * Lists instances of one game that belong to a force, and optionally to one of its cities,
     * sorted by a caller-named role_inst column. Codes are first turned into numeric ids, because
     * role_inst stores forceId and cityId rather than codes.
     */
    @Override
    public final List<Role> searchRoles(int paramInt1, int paramInt2, String paramString1, String paramString2, String paramString3)
    {
        long l1 = System.currentTimeMillis();
        List<Role> localArrayList = new SafeArrayList<Role>();
        Cursor localCursor1 = null;
        Cursor localCursor2 = null;
        try
        {
            int i = -1;
            int j = -1;

            // j stays -1 when no force of this game has the code. That -1 is then bound as the
            // forceId condition below.
            localCursor1 = this.database.rawQuery("select id from force_inst where gameId=? and code = ?", new String[] { String.valueOf(paramInt2), paramString1 });
            if (localCursor1.moveToFirst())
                j = localCursor1.getInt(0);
            localCursor1.close();
            // A city is looked up only when a non-empty code is given. It must belong to the force
            // just found, and otherwise i stays -1 and the city clause is left out.
            if ((paramString2 != null) && (!"".contentEquals(paramString2))) {
                try {
                    localCursor2 = this.database.rawQuery("select id from city_inst where gameId=? and forceId = ? and code = ?;", new String[] { String.valueOf(paramInt2), String.valueOf(j), paramString2 });
                    if (localCursor2.moveToFirst())
                        i = localCursor2.getInt(0);
                }
                finally
                {
                    localCursor2.close();
                }
            }

            StringBuffer localStringBuffer = new StringBuffer();
            ArrayList localArrayList2 = new ArrayList();

            localStringBuffer.append("select  a.surname, a.givenname, a.surname||a.givenname as name, a.stylename, a.sex, c.*, b.healthMax, b.damageMax, b.wiseMax, b.loyalMax, b.virtueMax, b.leadMax, b.politicsMax, b.kind, b.pictureCode, b.followCode, b.skillCode from role_base a left join role_info b on a.code=b.code left join role_inst c on b.code = c.code where b.scenario=? and ");

            localArrayList2.add(String.valueOf(paramInt1));

            if (i >= 0) {
                localStringBuffer.append(" c.cityId = ? and ");
                localArrayList2.add(String.valueOf(i));
            }

            localStringBuffer.append(" c.forceId = ? and c.gameId = ? ");
            localArrayList2.add(String.valueOf(j));
            localArrayList2.add(String.valueOf(paramInt2));
            // The sort column is appended as text after "c.", so "lead" gives order by c.lead. It
            // must name a role_inst column.
            localStringBuffer.append(" order by c.").append(paramString3).append(";");

            // localCursor1 was already closed after the force lookup, so it can be reused here.
            // The finally block closes this second cursor.
            localCursor1 = this.database.rawQuery(localStringBuffer.toString(), (String[])localArrayList2.toArray(new String[localArrayList2.size()]));
            while (localCursor1.moveToNext())
                localArrayList.add(cursorToRole(localCursor1));
        }
        finally
        {
            localCursor1.close();
        }
        long l2 = System.currentTimeMillis();

        new StringBuilder("RoleManager.getInstanceDataByCondition time:").append(l2 - l1).append("ms");

        return localArrayList;
    }

 
    /**
     * Maps each force code to its roleType-2 role codes from the scenario's templates, joined with
     * "-" in year order. For example, rows (F1,R3), (F1,R7) and (F2,R2) give {F1="R3-R7",
     * F2="R2"}. Roles are matched to a force through city_info on city code and scenario.
     */
    @Override
    public final Map<String, String> getExtraFields(int paramInt)
    {
        Map<String, String> localHashMap = new HashMap<String, String>();
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select a.forceCode, b.code from city_info a left join role_info b on a.code=b.cityCode and a.scenario=b.scenario where b.roleType = 2 and b.scenario = ? order by a.forceCode, b.year;", new String[] { String.valueOf(paramInt) });

            // joins the codes of each force with "-"
            while (localCursor.moveToNext()) {
                String str1 = localCursor.getString(0);
                String str2 = localCursor.getString(1);
                if (!localHashMap.containsKey(str1))
                    localHashMap.put(str1, str2);
                else {
                    localHashMap.put(str1, (String)localHashMap.get(str1) + "-" + str2);
                }
            }
        }
        finally
        {
            localCursor.close();
        }

        return localHashMap;
    }

 
    /**
     * Copies one role_info template, together with its role_base relations, into role_inst for a
     * game, and returns the new row's id. The int arguments are, in order, scenario, gameId,
     * forceId, cityId and year. health, army, status and the other values come from the template.
     */
    @Override
    public final int insertRole(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, String paramString)
    {
        this.database.beginTransaction();
        int i = -1;
        try {
            // The first four ? fill gameId, forceId, cityId and year in the copied row. Scenario
            // and code fill the where clause, which is why they come last in the array although
            // they are first in the argument list.
            this.database.execSQL("insert into role_inst(code, gameId, forceId, cityId, cityCode, year, health, damage, wise, loyal, virtue, exp, killed, army, weaponcode, shieldcode, special1code, special2code, special3code, special4code, soldiers, roletype, status, lead, politics, force_possibility, phase, year_born, year_dead, father, mother, spouse, lover, foster_brother, friend_person, hate_person)  select b.code, ?, ?, ?, b.cityCode, ?, b.health, b.damage, b.wise, b.loyal, b.virtue, b.exp, b.killed, b.army, b.weaponcode, b.shieldcode, b.special1code, b.special2code, b.special3code, b.special4code, b.soldiers, b.roletype, b.status, b.lead, b.politics, a.force_possibility, case when a.phase is NULL then 0 else a.phase end as phase, a.year_born, a.year_dead, a.father, a.mother, a.spouse, a.lover, a.foster_brother, a.friend_person, a.hate_person from role_base a left join role_info b on a.code=b.code where scenario=? and b.code=?;", new Object[] { Integer.valueOf(paramInt2), Integer.valueOf(paramInt3), Integer.valueOf(paramInt4), Integer.valueOf(paramInt5), Integer.valueOf(paramInt1), paramString });

            Cursor localCursor = null;
            try {
                localCursor = this.database.rawQuery("select last_insert_rowid() from role_inst", null);
                if (localCursor.moveToFirst())
                    i = localCursor.getInt(0);
            }
            finally
            {
                localCursor.close();
            }

            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }

        return i;
    }

    /**
     * Fills role_inst for a new game from the scenario's templates in one transaction. The int
     * arguments are scenario, gameId and year, and the flag picks an exact year or every year up
     * to it. Roles of cities owned by the game's forces get that city's force and city ids, and
     * roleType-10 roles are added afterwards.
     */
    @Override
    public final void setFlag(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
    {
        this.database.beginTransaction();
        try {
            // Selects every city whose owning force belongs to this game. Cities whose forceId
            // matches none of the game's forces get no roles in the loop.
            Cursor localCursor = this.database.rawQuery("select id, code, forceId from city_inst where forceId in ( select id from force_inst where gameId = ?);", new String[] { String.valueOf(paramInt2) });
            try
            {
                // copies the scenario's roles of every city held in this game
                while (localCursor.moveToNext()) {
                    int i = localCursor.getInt(0);
                    String str = localCursor.getString(1);
                    int j = localCursor.getInt(2);
                    StringBuffer localStringBuffer1 = new StringBuffer();

                    localStringBuffer1.append("insert into role_inst(code, gameId, forceId, cityId, cityCode, year, health, damage, wise, loyal, virtue, exp, killed, army, weaponcode, shieldcode, special1code, special2code, special3code, special4code, soldiers, roleType, status, lead, politics, force_possibility, phase, year_born, year_dead, father, mother, spouse, lover, foster_brother, friend_person, hate_person) ");

                    localStringBuffer1.append(" select b.code, ?, ?, ?, b.cityCode, year, b.health, b.damage, b.wise, b.loyal, b.virtue, b.exp, b.killed, b.army, b.weaponcode, b.shieldcode, b.special1code, b.special2code, b.special3code, b.special4code, b.soldiers, b.roletype, ");

                    localStringBuffer1.append(" b.status, ");

                    localStringBuffer1.append(" b.lead, b.politics, a.force_possibility, case when a.phase is NULL then 0 else a.phase end as phase, a.year_born, a.year_dead, a.father, a.mother, a.spouse, a.lover, a.foster_brother, a.friend_person, a.hate_person from role_base a left join role_info b on a.code=b.code  where b.scenario = ? and ");

                    if (paramBoolean)
                        localStringBuffer1.append(" b.year = ? ");
                    else {
                        localStringBuffer1.append(" b.year <= ? ");
                    }
                    // The not-in subquery skips codes that already have a row in this game.
                    // Calling again therefore adds nothing twice, and a code is copied only for
                    // the first city that claims it.
                    localStringBuffer1.append("and b.cityCode = ? and b.roleType<>10 and b.enabled=1 and b.code not in (select code from role_inst where gameId=?);");

                    // Binding follows the placeholders: gameId, the city's forceId, the city's id,
                    // scenario, year, the city's code, and gameId again for the not-in check.
                    this.database.execSQL(localStringBuffer1.toString(), new Object[] { Integer.valueOf(paramInt2), Integer.valueOf(j), Integer.valueOf(i), Integer.valueOf(paramInt1), Integer.valueOf(paramInt3), str, Integer.valueOf(paramInt2) });
                }
            }
            finally
            {
                localCursor.close();
            }

            // roles of type 10 are added without force or city
            StringBuffer localStringBuffer2 = new StringBuffer();

            localStringBuffer2.append("insert into role_inst(code, gameId, forceId, cityId, cityCode, year, health, damage, wise, loyal, virtue, exp, killed, army, weaponcode, shieldcode, special1code, special2code, special3code, special4code, soldiers, roletype, status, lead, politics, force_possibility, phase, year_born, year_dead, father, mother, spouse, lover, foster_brother, friend_person, hate_person)  select b.code, ?, ?, ?, b.cityCode, year, b.health, b.damage, b.wise, b.loyal, b.virtue, b.exp, b.killed, b.army, b.weaponcode, b.shieldcode, b.special1code, b.special2code, b.special3code, b.special4code, b.soldiers, b.roletype, b.status, b.lead, b.politics, a.force_possibility, case when a.phase is NULL then 0 else a.phase end as phase, a.year_born, a.year_dead, a.father, a.mother, a.spouse, a.lover, a.foster_brother, a.friend_person, a.hate_person from role_base a left join role_info b on a.code=b.code  where b.scenario = ? and ");

            if (paramBoolean)
                localStringBuffer2.append(" b.year = ? ");
            else {
                localStringBuffer2.append(" b.year <= ? ");
            }

            localStringBuffer2.append(" and b.enabled=1 and b.roleType = 10 and b.code not in (select code from role_inst where gameId=?);");
            // Here -1 is bound for both forceId and cityId, while cityCode is still copied from
            // the template.
            this.database.execSQL(localStringBuffer2.toString(), new Object[] { Integer.valueOf(paramInt2), Integer.valueOf(-1), Integer.valueOf(-1), Integer.valueOf(paramInt1), Integer.valueOf(paramInt3), Integer.valueOf(paramInt2) });
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the codes of enabled templates of a scenario and exact year that have no instance
     * yet in the game. The arguments are scenario, gameId and year, bound in the order scenario,
     * year, gameId.
     */
    @Override
    public final List<String> findNamesByGame(int paramInt1, int paramInt2, int paramInt3) {
        List<String> localArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            localCursor = this.database.rawQuery("select code from role_info where scenario=? and year=? and enabled=1 and code not in ( select code from role_inst where gameId=?);", new String[] { String.valueOf(paramInt1), String.valueOf(paramInt3), String.valueOf(paramInt2) });
            while (localCursor.moveToNext())
                localArrayList.add(localCursor.getString(0));
        }
        finally
        {
            if (localCursor != null)
                localCursor.close();
        }


        return localArrayList;
    }

    /**
     * Sets the given status on instances of a game whose status is ASSIGNED or RANDOM, for an
     * exact year or every year up to it. Here the first int is gameId and the second is year, the
     * reverse of the bind order used below.
     */
    @Override
    public final void setFlagByName(int paramInt1, int paramInt2, String paramString, boolean paramBoolean)
    {
        this.database.beginTransaction();
        try {
            StringBuffer localStringBuffer = new StringBuffer();

            localStringBuffer.append("update role_inst set status = ? where ");

            if (paramBoolean)
                localStringBuffer.append(" year = ? ");
            else {
                localStringBuffer.append(" year <= ? ");
            }

            localStringBuffer.append(" and (status='ASSIGNED' or status='RANDOM') and gameId = ?;");
            this.database.execSQL(localStringBuffer.toString(), new Object[] { paramString, Integer.valueOf(paramInt2), Integer.valueOf(paramInt1) });
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    /**
     * Updates one role_inst row, addressed by the id kept in troops, and writes only the fields
     * that carry a value. Negative numbers, null and empty strings mean leave the column as it is.
     * Field-to-column pairs follow insert: locX to forceId, charm to loyal, baseIntellect to
     * killed.
     */
    @Override
    public final void remove(Role paramRole)
    {
        this.database.beginTransaction();
        try {
            StringBuffer localStringBuffer = new StringBuffer();

            ArrayList localArrayList = new ArrayList();

            // Setting id to its own value gives the SET list a first entry that is always present.
            // Every optional clause after it can then simply start with a comma.
            localStringBuffer.append(" update role_inst set id=? ");

            localArrayList.add(Integer.valueOf(paramRole.troops));

            // fills in the city id or city code when only one of them is known
            if ((paramRole.getLocY() >= 0) && (paramRole.getFiefName() != null) && (!"".contentEquals(paramRole.getFiefName())))
            {
                localStringBuffer.append(", cityId = ? ");
                localArrayList.add(Integer.valueOf(paramRole.getLocY()));

                localStringBuffer.append(", cityCode = ? ");
                localArrayList.add(paramRole.getFiefName());
            }
            else if ((paramRole.getLocY() >= 0) && ((paramRole.getFiefName() == null) || ("".contentEquals(paramRole.getFiefName()))))
            {
                localStringBuffer.append(", cityId = ? ");
                localArrayList.add(Integer.valueOf(paramRole.getLocY()));

                City localCity = new CityRepository(this.database).findById(paramRole.getLocY());
                localStringBuffer.append(", cityCode = ? ");
                localArrayList.add(localCity.code);
            }
            else if ((paramRole.getLocY() < 0) && (paramRole.getFiefName() != null) && (!"".contentEquals(paramRole.getFiefName())))
            {
                localStringBuffer.append(", cityCode = ? ");
                localArrayList.add(paramRole.getFiefName());

                City localCity = new CityRepository(this.database).findOne(GameContext.getInstance().game.gameId, paramRole.getFiefName());
                localStringBuffer.append(", cityId = ? ");
                localArrayList.add(Integer.valueOf(localCity.index));
            }

            if ((paramRole.getFiefName() != null) && (!"".contentEquals(paramRole.getFiefName()))) {
                localStringBuffer.append(", cityCode = ? ");
                localArrayList.add(paramRole.getFiefName());
            }

            if (paramRole.getLocX() >= 0) {
                localStringBuffer.append(", forceId = ? ");
                localArrayList.add(Integer.valueOf(paramRole.getLocX()));
            }

            // Each numeric field is written only when it is zero or more. For example, damage 80
            // adds ", damage = ?" with 80, while damage -1 leaves the stored value alone.
            if (paramRole.damage >= 0) {
                localStringBuffer.append(", damage = ? ");
                localArrayList.add(Integer.valueOf(paramRole.damage));
            }

            if (paramRole.experience >= 0) {
                localStringBuffer.append(", exp = ? ");
                localArrayList.add(Integer.valueOf(paramRole.experience));
            }

            if (paramRole.health >= 0) {
                localStringBuffer.append(", health = ? ");
                localArrayList.add(Integer.valueOf(paramRole.health));
            }

            if (paramRole.baseIntellect >= 0) {
                localStringBuffer.append(", killed = ? ");
                localArrayList.add(Integer.valueOf(paramRole.baseIntellect));
            }

            if (paramRole.charm >= 0) {
                localStringBuffer.append(", loyal = ? ");
                localArrayList.add(Integer.valueOf(paramRole.charm));
            }

            if ((paramRole.secondaryEquipId != null) && (!"".contentEquals(paramRole.secondaryEquipId))) {
                localStringBuffer.append(", shieldCode = ? ");
                localArrayList.add(paramRole.secondaryEquipId);
            }

            if ((paramRole.primaryEquipId != null) && (!"".contentEquals(paramRole.primaryEquipId))) {
                localStringBuffer.append(", weaponCode = ? ");
                localArrayList.add(paramRole.primaryEquipId);
            }

            if (paramRole.virtue >= 0) {
                localStringBuffer.append(", virtue = ? ");
                localArrayList.add(Integer.valueOf(paramRole.virtue));
            }

            if (paramRole.wise >= 0) {
                localStringBuffer.append(", wise = ? ");
                localArrayList.add(Integer.valueOf(paramRole.wise));
            }

            // Each listed constant is written under its own name, the same strings cursorToRole
            // turns back into RoleStatus.
            if (paramRole.status != null) {
                localStringBuffer.append(", status = ? ");
                switch (paramRole.status) {
                    case ASSIGNED:
                        localArrayList.add("ASSIGNED");
                        break;
                    case OFFICIAL:
                        localArrayList.add("OFFICIAL");
                        break;
                    case POPULACE:
                        localArrayList.add("POPULACE");
                        break;
                    case CAPTIVE:
                        localArrayList.add("CAPTIVE");
                        break;
                    case DEAD:
                        localArrayList.add("DEAD");
                }
            }

            if (paramRole.armyTypeName != null) {
                localStringBuffer.append(", army=? ");
                localArrayList.add(paramRole.armyTypeName);
            }

            localStringBuffer.append(" where id = ?;");

            // For example, id 42 with locY 5, an empty city code, damage 80 and every other field
            // unset gives: update role_inst set id=?, cityId=?, cityCode=?, damage=? where id=?.
            // The arguments are 42, 5, the city's code, 80 and 42.
            localArrayList.add(Integer.valueOf(paramRole.troops));
            this.database.execSQL(localStringBuffer.toString(), localArrayList.toArray());
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Changes one role_inst row, by id, to roleType 1 with loyal -1 in a transaction. No row is
     * deleted.
     */
    @Override
    public final void deleteByGame(int paramInt)
    {
        this.database.beginTransaction();
        try {
            this.database.execSQL("update role_inst set roleType = ?, loyal = -1 where id = ?", new Object[] { Integer.valueOf(1), Integer.valueOf(paramInt) });

            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the count, plus averages of damage, wise and politics read as integers, for
     * instances of one scenario, game and force that have a given status. The keys are the literal
     * strings "count(*)", "avg(damage)", "avg(wise)" and "avg(politics)", and callers must use
     * exactly these.
     */
    @Override
    public final Map<String, Integer> countByField(int paramInt1, int paramInt2, int paramInt3, String paramString)
    {
        Object localObject1 = null;
        Cursor localCursor = null;
        try {
            StringBuffer localStringBuffer = new StringBuffer();

            // An aggregate with no GROUP BY always returns exactly one row, so the map is built
            // even when nothing matches. In that case count is 0 and the averages are NULL in the
            // row.
            localStringBuffer.append("select count(*), avg(c.damage), avg(c.wise), avg(c.politics) from role_base a left join role_info b on a.code=b.code left join role_inst c on b.code = c.code where b.scenario=? and c.gameId= ? and c.forceId=? and c.status=?;");

            localCursor = this.database.rawQuery(localStringBuffer.toString(), new String[] { String.valueOf(paramInt1), String.valueOf(paramInt2), String.valueOf(paramInt3), paramString });

            if (localCursor.moveToFirst()) {
                localObject1 = new HashMap<>();
                ((Map<String, Integer>)localObject1).put("count(*)", Integer.valueOf(localCursor.getInt(0)));
                ((Map<String, Integer>)localObject1).put("avg(damage)", Integer.valueOf(localCursor.getInt(1)));
                ((Map<String, Integer>)localObject1).put("avg(wise)", Integer.valueOf(localCursor.getInt(2)));
                ((Map<String, Integer>)localObject1).put("avg(politics)", Integer.valueOf(localCursor.getInt(3)));
            }
        }
        finally
        {
            localCursor.close();
        }

        return (Map<String, Integer>)(Map<String, Integer>)localObject1;
    }

    /**
     * Builds a Role from the cursor's current row by column name, so column order does not matter.
     * Columns that only some queries select are looked up first and read only when getColumnIndex
     * finds them.
     */
    private static Role cursorToRole(Cursor paramCursor)
    {
        Role localRole = new Role();
        // getColumnIndex returns -1 for a column the query did not select. For example, findByGame
        // has no id column, so troops keeps the new Role's value.
        int i = paramCursor.getColumnIndex("id");
        if (i >= 0)
            localRole.troops = paramCursor.getInt(i);
        localRole.code = paramCursor.getString(paramCursor.getColumnIndex("code"));

        i = paramCursor.getColumnIndex("scenario");
        if (i >= 0)
            localRole.level = paramCursor.getInt(i);
        i = paramCursor.getColumnIndex("gameId");
        if (i >= 0)
            localRole.serial = paramCursor.getInt(i);
        i = paramCursor.getColumnIndex("forceId");
        if (i >= 0)
            localRole.locX = paramCursor.getInt(i);
        i = paramCursor.getColumnIndex("cityId");
        if (i >= 0)
            localRole.locY = paramCursor.getInt(i);
        i = paramCursor.getColumnIndex("surname");
        if (i >= 0)
            localRole.surname = paramCursor.getString(i);
        i = paramCursor.getColumnIndex("givenname");
        if (i >= 0)
            localRole.givenName = paramCursor.getString(i);

        // The lookups from here on are not guarded, so every query passed to this method must
        // select name, stylename, sex and the stat, equipment, status and relation columns.
        localRole.fullName = paramCursor.getString(paramCursor.getColumnIndex("name"));
        localRole.nickname = paramCursor.getString(paramCursor.getColumnIndex("stylename"));
        // These pairs mirror the writers: sex goes to baseGold, year to baseSpeed, and killed to
        // baseIntellect. A Role read here and written back through insert or save keeps its values
        // in the same fields.
        localRole.baseGold = paramCursor.getInt(paramCursor.getColumnIndex("sex"));
        localRole.roleType = paramCursor.getInt(paramCursor.getColumnIndex("roleType"));
        localRole.fiefName = paramCursor.getString(paramCursor.getColumnIndex("cityCode"));
        localRole.baseSpeed = paramCursor.getInt(paramCursor.getColumnIndex("year"));
        localRole.setHealth(paramCursor.getInt(paramCursor.getColumnIndex("health")));
        i = paramCursor.getColumnIndex("healthMax");
        if (i >= 0)
            localRole.maxHealth = paramCursor.getInt(i);
        localRole.setDamage(paramCursor.getInt(paramCursor.getColumnIndex("damage")));
        i = paramCursor.getColumnIndex("damageMax");
        if (i >= 0)
            localRole.baseDefense = paramCursor.getInt(i);
        localRole.setWise(paramCursor.getInt(paramCursor.getColumnIndex("wise")));
        i = paramCursor.getColumnIndex("wiseMax");
        if (i >= 0)
            localRole.baseSkill = paramCursor.getInt(i);
        localRole.setCharm(paramCursor.getInt(paramCursor.getColumnIndex("loyal")));
        i = paramCursor.getColumnIndex("loyalMax");
        if (i >= 0)
            localRole.baseVirtue = paramCursor.getInt(i);
        localRole.setVirtue(paramCursor.getInt(paramCursor.getColumnIndex("virtue")));
        i = paramCursor.getColumnIndex("virtueMax");
        if (i >= 0)
            localRole.virtueMax = paramCursor.getInt(i);
        localRole.setExperience(paramCursor.getInt(paramCursor.getColumnIndex("exp")));
        localRole.baseIntellect = paramCursor.getInt(paramCursor.getColumnIndex("killed"));
        localRole.armyTypeName = paramCursor.getString(paramCursor.getColumnIndex("army"));
        localRole.primaryEquipId = paramCursor.getString(paramCursor.getColumnIndex("weaponCode"));
        localRole.secondaryEquipId = paramCursor.getString(paramCursor.getColumnIndex("shieldCode"));

        localRole.honorific = paramCursor.getString(paramCursor.getColumnIndex("special1Code"));

        localRole.setWeapon(paramCursor.getString(paramCursor.getColumnIndex("special2Code")));

        localRole.portraitPath = paramCursor.getString(paramCursor.getColumnIndex("special3Code"));

        localRole.avatarPath = paramCursor.getString(paramCursor.getColumnIndex("special4Code"));

        localRole.setMobility(paramCursor.getInt(paramCursor.getColumnIndex("soldiers")));
        // A status string other than the five names below leaves status as the new Role has it.
        String str = paramCursor.getString(paramCursor.getColumnIndex("status"));

        if ("OFFICIAL".contentEquals(str))
            localRole.status = Role.RoleStatus.OFFICIAL;
        else if ("POPULACE".contentEquals(str))
            localRole.status = Role.RoleStatus.POPULACE;
        else if ("ASSIGNED".contentEquals(str))
            localRole.status = Role.RoleStatus.ASSIGNED;
        else if ("CAPTIVE".contentEquals(str))
            localRole.status = Role.RoleStatus.CAPTIVE;
        else if ("DEAD".contentEquals(str)) {
            localRole.status = Role.RoleStatus.DEAD;
        }
        localRole.setLead(paramCursor.getInt(paramCursor.getColumnIndex("lead")));
        i = paramCursor.getColumnIndex("leadMax");
        if (i >= 0)
            localRole.baseGuard = paramCursor.getInt(i);
        localRole.setPolitics(paramCursor.getInt(paramCursor.getColumnIndex("politics")));
        i = paramCursor.getColumnIndex("politicsMax");
        if (i >= 0)
            localRole.baseIron = paramCursor.getInt(i);
        i = paramCursor.getColumnIndex("kind");
        if (i >= 0)
            localRole.kind = paramCursor.getInt(i);
        i = paramCursor.getColumnIndex("pictureCode");
        if (i >= 0)
            localRole.origin = paramCursor.getString(i);
        localRole.cityTitle = paramCursor.getString(paramCursor.getColumnIndex("followCode"));
        localRole.setSkillId(paramCursor.getString(paramCursor.getColumnIndex("skillCode")));

        // These role_base columns come either from the base join or from the copies placed in
        // role_inst by setFlag and insertRole. That is why queries selecting c.* can still provide
        // them.
        localRole.ordinal = paramCursor.getInt(paramCursor.getColumnIndex("force_possibility"));
        localRole.phase = paramCursor.getInt(paramCursor.getColumnIndex("phase"));
        localRole.yearBorn = paramCursor.getInt(paramCursor.getColumnIndex("year_born"));
        localRole.yearDead = paramCursor.getInt(paramCursor.getColumnIndex("year_dead"));
        localRole.remark = paramCursor.getString(paramCursor.getColumnIndex("father"));
        localRole.note = paramCursor.getString(paramCursor.getColumnIndex("mother"));
        localRole.motto = paramCursor.getString(paramCursor.getColumnIndex("spouse"));
        localRole.titleText = paramCursor.getString(paramCursor.getColumnIndex("lover"));
        localRole.description = paramCursor.getString(paramCursor.getColumnIndex("foster_brother"));
        localRole.setFactionId(paramCursor.getString(paramCursor.getColumnIndex("friend_person")));
        localRole.setBirthplaceId(paramCursor.getString(paramCursor.getColumnIndex("hate_person")));

        return localRole;
    }
}
