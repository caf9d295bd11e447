/*
 * Writes a Kingdom, a City and a Role through SqlDaoProvider and reads each one back. The checks
 * cover both the written fields and the values carried over from the loaded template rows. The ids
 * returned by insert link the rows: the Kingdom id goes into city.mapY and role.locX, and the city
 * id goes into role.locY.
 */
package com.vallenex.sango.android.database;

import static org.junit.Assert.assertEquals;

import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {
    private final SqlDaoProvider dao = new SqlDaoProvider(RuntimeEnvironment.getApplication(), "p");

    @Test
    public void forceCityAndGeneralComeBackAsWritten() {
        Kingdom force = new Kingdom();
        force.code = "11C";
        force.gameId = 7;
        force.colorIndex = 2;
        force.kingCode = "11C";
        force.heroes = "13A";
        force.cityCount = 1;
        int forceId = dao.getOfficerDao().insert(force);
        Kingdom forceBack = dao.getOfficerDao().findByName(7, "11C");
        assertEquals(forceId, forceBack.index);
        assertEquals("13A", forceBack.heroes);
        assertEquals(1, forceBack.cityCount);

        // The city is loaded from existing data, so the name, alias and capacity checked below are
        // template values left untouched. Only mapX, mapY and gold are set, and the lookup below
        // passes 7, the value written to mapX.
        City city = dao.getForceDao().findByName("C2", 1);
        city.mapX = 7;
        city.mapY = forceId;
        city.setGold(1234);
        int cityId = dao.getForceDao().insert(city);
        City cityBack = dao.getForceDao().findOne(7, "C2");
        assertEquals(cityId, cityBack.index);
        assertEquals("陈留", cityBack.name);
        assertEquals("C1 C4 C5", cityBack.alias);
        assertEquals(2800, cityBack.capacity);
        assertEquals(forceId, cityBack.mapY);
        assertEquals(1234, cityBack.gold);

        Role general = dao.getRoleDao().findByName(1, "13A");
        general.serial = 7;
        general.locX = forceId;
        general.locY = cityId;
        general.setCharm(77);
        int roleId = dao.getRoleDao().insert(general);
        Role generalBack = dao.getRoleDao().findByKey(1, 7, "13A");
        // The id from insert is read back through troops.
        assertEquals(roleId, generalBack.troops);
        assertEquals("夏侯惇", generalBack.getFullName());
        assertEquals(77, generalBack.charm);
        // damage, primaryEquipId and status are not set in this test, so they come from the
        // template row found by name.
        assertEquals(90, generalBack.damage);
        assertEquals("W1", generalBack.primaryEquipId);
        assertEquals(Role.RoleStatus.OFFICIAL, generalBack.status);
        assertEquals(cityId, generalBack.locY);
    }
}
