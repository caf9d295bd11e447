package com.vallenex.sango.json;

import com.vallenex.sango.server.domain.PlayerRoleBase;

/**
 * 服务器返回的角色基础信息（简介、演义、传记）
 */
public class RoleBase extends PlayerRoleBase {
}
