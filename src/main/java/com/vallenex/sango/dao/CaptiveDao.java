/*
 * Contract for adding, deleting and finding captive_inst records, implemented by SqlCaptiveDao.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.CaptiveInst;

public interface CaptiveDao {
	int insert(CaptiveInst p);
	void delete(int id);

	CaptiveInst findByRole(int gameId,int role2Id);

}
