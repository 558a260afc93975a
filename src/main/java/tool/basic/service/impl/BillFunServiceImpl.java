/*
 * Maintains re_bill_function rows linking a bill to a function. A link is added only when
 * validateExsit finds no row for the same bill and function, and links are deleted with a direct
 * statement. queryBillIdsByFunId joins re_bill_role, re_b_role_function and re_b_role_user to find
 * bills of a type that the current user's employee reaches through a role holding the function.
 */
package tool.basic.service.impl;

import java.sql.SQLException;
import java.util.List;

import sand.actionhandler.system.ActionHandler;

import tool.basic.service.BillFunService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class BillFunServiceImpl implements BillFunService {

    public void addBillFun(String bill_id, String fun_id, String bill_type) throws SQLException {
        // The existence check ignores bill_type, so a pair already linked under another type is
        // not added again.
        if (!(this.validateExsit(bill_id, fun_id))) {
            BizObject biz = new BizObject("re_bill_function");
            biz.set("bill_id", bill_id);
            biz.set("function_id", fun_id);
            biz.set("bill_type", bill_type);
            ActionHandler.currentSession().addOrUpdate(biz);
        }

    }

    public void deleteBillFun(String bill_id, String fun_id) throws SQLException {
        StringBuilder sql = new StringBuilder("delete from ").append("basic.re_bill_function").append(" where bill_id='").append(bill_id).append("' and function_id='").append(
            fun_id).append("'");
        QueryFactory.executeUpdateSQL(sql.toString());
    }

    public boolean validateExsit(String bill_id, String fun_id) throws SQLException {
        QueryFactory qf = new QueryFactory("re_bill_function");
        qf.setHardcoreFilter("bill_id='" + bill_id + "' and function_id='" + fun_id + "'"); 
        List<BizObject> list = qf.query();
        // A null result and an empty result both count as not linked.
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    public String[] queryBillIdsByFunId(String fun_id, String bill_type) throws SQLException {
        StringBuilder sql = new StringBuilder("select br.bill_id bill_id from ").append("basic.re_bill_role br ,");
        sql.append("basic.re_b_role_function rf ,");
        sql.append("basic.re_b_role_user ru where br.b_role_id=ru.b_role_id and br.b_role_id=rf.b_role_id and ");
        // The user is matched by the current employee's id; the join has no DISTINCT, so one bill
        // reached through several roles appears once per path and the array can repeat bill ids.
        sql.append("br.bill_type='").append(bill_type).append("' and ru.user_id='").append(ActionHandler.currentUser().getEmployee().getId()).append("' and rf.function_id='").append(fun_id).append("'");

        List<BizObject> list = QueryFactory.executeQuerySQL(sql.toString());
        String[] billIds = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            billIds[i] = list.get(i).getString("bill_id");
        }
        return billIds;
    }

}
