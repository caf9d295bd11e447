/*
 * Hands out one accessor per data interface, from scenarios to skills, so callers reach every DAO
 * through a single object.
 */
package com.vallenex.sango.dao;

public interface DaoProvider {

	ScenarioDao getScenarioDao();
	
	ForceDao getForceDao();
	
	OfficerDao getOfficerDao();

	LocaleDao getLocaleDao();

	StateDao getStateDao();

	RoleDao getRoleDao();

	ChapterDao getChapterDao();
	
	AllyDao getAllyDao();
	CaptiveDao getCaptiveDao();
	ConfigDao getConfigDao();
	SkillDao getSkillDao();
}
