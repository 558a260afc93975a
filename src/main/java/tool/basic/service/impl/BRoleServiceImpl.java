/*
 * Manages re_bill_role rows, which tie a b_role either to one bill (bill_id set) or to a whole
 * bill type (bill_id null, called general here). addOrUpdateBillRole looks up the existing pair
 * before writing a new row. Deletes go by id through the session or by bill with a direct
 * statement, and the queries return link rows, role id arrays, or role objects reached through
 * getBizObj on b_role_id.
 */
package tool.basic.service.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import sand.actionhandler.system.ActionHandler;

import tool.basic.service.BRoleService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class BRoleServiceImpl implements BRoleService {

    public BizObject getById(String id) throws SQLException {
        QueryFactory qf = new QueryFactory("re_bill_role");
        return qf.getByID(id);
    }

    public void addOrUpdateBillRole(String id, String billId, String billType, String roleId, String duty) throws SQLException {
        // With a blank billId a general link for billType and roleId is searched for, and if one
        // exists nothing changes, duty included; with a billId an existing link for that bill and
        // role only gets its duty updated, and bill_type is not compared.
        if (StringUtils.isBlank(billId)) {
            List<BizObject> list = this.queryReRolesByBRoleIdAndBillType(billType, roleId);
            if (list.size() > 0) {
                return;
            }
        }
        else {
            List<BizObject> list = this.queryReRolesByBRoleIdAndBillId(billId, roleId);
            if (list.size() > 0) {
                BizObject biz = list.get(0);
                biz.set("duty", duty);
                ActionHandler.currentSession().addOrUpdate(biz);
                return;
            }
        }
        // A new row is built only when no matching link exists; bill_id is set only for a
        // non-blank billId, so general links keep it null and match the bill_id is null filters.
        // E.g. billId null, billType X and role R without a general link create a row with
        // bill_type X and b_role_id R.
        BizObject biz = new BizObject("re_bill_role");

        biz.setID(id);
        if (StringUtils.isNotBlank(billId)) {
            biz.set("bill_id", billId);
        }
        biz.set("bill_type", billType);
        biz.set("b_role_id", roleId);
        biz.set("duty", duty);
        ActionHandler.currentSession().addOrUpdate(biz);

    }

    /**
     * Same as the five-argument form with an empty duty.
     */
    public void addOrUpdateBillRole(String id, String billId, String billType, String roleId) throws SQLException {
        this.addOrUpdateBillRole(id, billId, billType, roleId, "");
    }

    /**
     * Deletes by id alone through the session, with no existence check.
     */
    public void deleteBillRoleById(String id) throws SQLException {
        BizObject biz = new BizObject("re_bill_role");
        biz.setID(id);
        ActionHandler.currentSession().delete(biz);
    }

    public void deleteBillRolsByBillId(String billId) throws SQLException {
        // Addresses the schema-qualified basic.re_bill_role directly rather than through the
        // session, removing every link of the bill in one statement.
        StringBuilder sql = new StringBuilder("delete from ").append("basic.re_bill_role").append(" where bill_id='").append(billId).append("'");
        QueryFactory.executeUpdateSQL(sql.toString());
    }

    public String[] queryRoleIdsByBillId(String billId) throws SQLException {
        StringBuilder sql = new StringBuilder("select b_role_id from ").append("basic.re_bill_role").append(" where bill_id='").append(billId).append("'");
        // The array has one slot per returned row and is empty when the bill has no links.
        List<BizObject> list = QueryFactory.rawExecuteQuerySQL(sql.toString(), null);
        String[] strs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            strs[i] = list.get(i).getString("b_role_id");
        }
        return strs;
    }

    public List<BizObject> queryRolesByBillId(String billId) throws SQLException {
        List<BizObject> list = this.queryReRolesByBillId(billId);
        List<BizObject> objList = new ArrayList<BizObject>();
        for (BizObject biz : list) {
            // getBizObj on b_role_id yields the role object of each link, in the order of the link
            // rows.
            objList.add(biz.getBizObj("b_role_id"));
        }
        return objList;
    }

    public List<BizObject> queryAllGeneralReRoles() throws SQLException {
        QueryFactory qf = new QueryFactory("re_bill_role");
        // General links are those with no bill_id, and those of all bill types are returned
        // together.
        qf.setHardcoreFilter("bill_id is null");
        return qf.query();
    }

    public List<BizObject> queryReRolesByBillId(String billId) throws SQLException {
        QueryFactory qf = new QueryFactory("re_bill_role");
        qf.setHardcoreFilter("bill_id='" + billId + "'");

        List<BizObject> list = qf.query();

        return list;
    }

    public String queryRoleByBillTypeAndRoleName(String billId, String billType, String roleName) throws SQLException {
        // Joins b_role by id to match the role name, limited to the given bill type and bill; when
        // several match, the earliest-created role wins, and no match gives an empty string.
        StringBuilder sql = new StringBuilder("select reb.b_role_id from ").append("basic.b_role r,").append("basic.re_bill_role reb where r.id=reb.b_role_id and r.name='").append(roleName).append("' and reb.bill_type='").append(
            billType).append("' and reb.bill_id='").append(billId).append("' order by r.createdate");
        List<BizObject> objList = QueryFactory.rawExecuteQuerySQL(sql.toString(), null);
        if (objList.size() <= 0)
            return "";
        return objList.get(0).getString("b_role_id");
    }

    public List<BizObject> queryGeneralRolesByBillType(String billType) throws SQLException {
        // Only general links of billType are read, and each b_role_id is turned into its role
        // object.
        StringBuilder sql = new StringBuilder("select b_role_id from ").append("basic.re_bill_role").append(" where bill_type='").append(billType).append("' and bill_id is null");
        List<BizObject> list = QueryFactory.rawExecuteQuerySQL(sql.toString(), null);
        List<BizObject> objList = new ArrayList<BizObject>();
        for (int i = 0; i < list.size(); i++) {
            objList.add(list.get(i).getBizObj("b_role_id"));
        }
        return objList;
    }

    public List<BizObject> queryReRolesByBRoleIdAndBillId(String billId, String b_role_id) throws SQLException {
        QueryFactory qf = new QueryFactory("re_bill_role");
        qf.setHardcoreFilter("bill_id='" + billId + "' and b_role_id='" + b_role_id + "'");

        List<BizObject> list = qf.query();

        return list;
    }

    /**
     * Helper for the general-link check in addOrUpdateBillRole; the bill_id is null clause keeps
     * per-bill links of the same type and role from counting.
     */
    private List<BizObject> queryReRolesByBRoleIdAndBillType(String bill_type, String b_role_id) throws SQLException {
        QueryFactory qf = new QueryFactory("re_bill_role");
        qf.setHardcoreFilter("bill_type='" + bill_type + "' and b_role_id='" + b_role_id + "' and bill_id is null");

        List<BizObject> list = qf.query();

        return list;
    }
}
