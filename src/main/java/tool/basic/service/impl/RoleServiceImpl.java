/*
 * Manages b_role rows together with their user links and function links, using the injected role,
 * role-user and role-function services. Writes go through the current ActionHandler session or
 * through raw SQL on basic.b_role. Deletions remove the links before the role rows, and an
 * SQLException during deletion becomes a ControllableException telling the user the role is still
 * in use.
 */
package tool.basic.service.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;

import tool.basic.PublicUtils;
import tool.basic.service.BRoleFunService;
import tool.basic.service.BRoleService;
import tool.basic.service.RoleService;
import tool.basic.service.RoleUserService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class RoleServiceImpl implements RoleService {
	@Resource(name = "bRoleService")
	private BRoleService bRoleService;
	@Resource(name = "roleUserService")
	private RoleUserService roleUserService;
	@Resource(name = "bRoleFunService")
	private BRoleFunService bRoleFunService;

	@Override
	public String addOrUpdateRole(String id, String name, String type, String isvalid) throws SQLException {
		BizObject biz = new BizObject("b_role");
		biz.setID(id);
		biz.set("name", name);
		// type is only set when non-blank, while name and isvalid are set even when blank.
		if (StringUtils.isNotBlank(type)) {
			biz.set("type", type);
		}
		biz.set("isvalid", isvalid);
		// 1.执行更新动作获得新加或更新记录ID
		ActionHandler.currentSession().addOrUpdate(biz);
		return biz.getId();
	}

	@Override
	public List<BizObject> addGeneralRoleByBillType(String billType) throws SQLException {
		List<BizObject> objList = bRoleService.queryGeneralRolesByBillType(billType);
		String old = "";
		for (BizObject biz : objList) {
			// The old id is saved before it is cleared. The blank id makes addOrUpdate insert a
			// copy, and the copy's new id then receives the old role's function links.
			old = biz.getId();
			biz.setID("");
			// Copies start with isvalid 0 and type 0. The returned list holds these copies, not
			// the originals.
			biz.set("isvalid", "0");
			biz.set("type", "0");
			ActionHandler.currentSession().addOrUpdate(biz);
			bRoleFunService.copyBRoleFun(old, biz.getId());
		}
		return objList;
	}

	@Override
	public void deleteRole(String id) {
		try {
			if (StringUtils.isBlank(id)) {
				return;
			}
			// Links to users and functions are deleted first, then the role row itself.
			roleUserService.deleteRoleUsersByRoleId(id);
			bRoleFunService.deleteBRoleFunByBRole(id);
			BizObject biz = new BizObject("b_role");
			biz.setID(id);
			ActionHandler.currentSession().delete(biz);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ControllableException("当前角色已关联到其它单据，不能删除！");
		}
	}

	@Override
	public void deleteRole(String[] ids) {
		try {
			if (ids.length <= 0) {
				return;
			}
			roleUserService.deleteRoleUsersByRoles(ids);
			bRoleFunService.deleteBRoleFunByBRoles(ids);

			// All roles are removed in one statement using the in-list built from ids.
			StringBuilder sql = new StringBuilder("delete from ").append("basic.b_role").append(" where id in ").append(PublicUtils.AssembleInConditions(ids));

			QueryFactory.executeUpdateSQL(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ControllableException("当前角色已关联到其它单据，不能删除！");
		}

	}

	@Override
	public <T extends Serializable> List<T> queryRolesByRoleIds(String[] roleIds) throws SQLException {
		StringBuilder sql = new StringBuilder("select * from ").append("basic.b_role").append(" where id in ").append(PublicUtils.AssembleInConditions(roleIds));
		return QueryFactory.rawExecuteQuerySQL(sql.toString(), null);
	}

	@Override
	public <T extends Serializable> List<T> queryRolesByType(String type) throws SQLException {
		QueryFactory qf = new QueryFactory("b_role");
		// A role counts as valid when isvalid is null, empty or '1'.
		qf.setHardcoreFilter(new StringBuilder().append("type='").append(type).append("' and (isvalid is null or isvalid='' or isvalid='").append("1").append("')").toString());
		return qf.query();
	}

	@Override
	public BizObject getById(String id) throws SQLException {
		QueryFactory qf = new QueryFactory("b_role");
		return qf.getByID(id);
	}

}
