package com.vallenex.sango.base.event;

import com.vallenex.sango.json.RoleBase;
import com.vallenex.sango.server.domain.RoleSetVo;

/**
 * Http调用响应数据
 */
public final class RoleData {
    //用户ID
    public long roleId;
    //用户基础数据
    public RoleBase roleBase;
    //用户角色集数据
    public RoleSetVo roleSet;
}
