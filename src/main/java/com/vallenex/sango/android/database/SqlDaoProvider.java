/*
 * Opens the game database once per instance through DatabaseOpener and wraps that one connection
 * in a store object for each DAO interface. The getters only return stores built in the
 * constructor, so every store shares the same connection.
 */
package com.vallenex.sango.android.database;

import android.content.Context;

import com.vallenex.sango.dao.AllyDao;
import com.vallenex.sango.dao.CaptiveDao;
import com.vallenex.sango.dao.ChapterDao;
import com.vallenex.sango.dao.ConfigDao;
import com.vallenex.sango.dao.DaoProvider;
import com.vallenex.sango.dao.LocaleDao;
import com.vallenex.sango.dao.OfficerDao;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.dao.ScenarioDao;
import com.vallenex.sango.dao.StateDao;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every store over the one game database that DatabaseOpener opens for the player.
 */
public final class SqlDaoProvider implements DaoProvider {

	private final ScenarioDao scenarioDao;
	/**
	 * Fully qualified because this package has its own ForceDao class, which the constructor uses
	 * for officerDao.
	 */
	private final com.vallenex.sango.dao.ForceDao forceDao;
	private final OfficerDao officerDao;
	private final LocaleDao localeDao;
	private final StateDao stateDao;
	private final RoleDao roleDao;
	private final ChapterDao chapterDao;
	private final AllyDao allyDao;
	private final CaptiveDao captiveDao;
	private final ConfigDao configDao;
	/**
	 * Fully qualified for the same reason: this package's SkillDao class backs configDao.
	 */
	private final com.vallenex.sango.dao.SkillDao skillDao;

	public SqlDaoProvider(Context context, String player) {
		// The player string is passed to DatabaseOpener unchanged, and every store below uses the
		// connection it opens.
		SQLiteDatabase db = new DatabaseOpener(context, player).db;
		// Implementation class names do not follow the interface names; for example, an OfficerDao
		// is served by this package's ForceDao. Check this list to find the class behind a getter.
		scenarioDao = new GameDao(db);
		forceDao = new CityRepository(db);
		officerDao = new ForceDao(db);
		localeDao = new ConstRepository(db);
		stateDao = new WeaponDao(db);
		roleDao = new SqliteRoleRepository(db);
		chapterDao = new SoldierDao(db);
		allyDao = new SqlAllyDao(db);
		captiveDao = new SqlCaptiveDao(db);
		configDao = new SkillDao(db);
		skillDao = new RelationDao(db);
	}

	@Override
	public ScenarioDao getScenarioDao() {
		return scenarioDao;
	}

	@Override
	public com.vallenex.sango.dao.ForceDao getForceDao() {
		return forceDao;
	}

	@Override
	public OfficerDao getOfficerDao() {
		return officerDao;
	}

	@Override
	public LocaleDao getLocaleDao() {
		return localeDao;
	}

	@Override
	public StateDao getStateDao() {
		return stateDao;
	}

	@Override
	public RoleDao getRoleDao() {
		return roleDao;
	}

	@Override
	public ChapterDao getChapterDao() {
		return chapterDao;
	}

	@Override
	public AllyDao getAllyDao() {
		return allyDao;
	}

	@Override
	public CaptiveDao getCaptiveDao() {
		return captiveDao;
	}

	@Override
	public ConfigDao getConfigDao() {
		return configDao;
	}

	@Override
	public com.vallenex.sango.dao.SkillDao getSkillDao() {
		return skillDao;
	}
}
