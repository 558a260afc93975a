/*
 * Keeps acct_subject records through the current session of ActionHandler. Saving returns the
 * record's id, deletion is soft and sets isvalid to 0 once the record is found, and both list
 * queries keep only rows whose isvalid is 1 or null, newest createdate first.
 */
package tool.basic.service.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ErrorException;

import tool.basic.service.AcctSubjectService;
import tool.dao.BizObject;
import tool.dao.QueryFactory;

public class AcctSubjectServiceImpl implements AcctSubjectService {

    public <T extends Serializable> String addOrUpdate(T acct_subject) throws SQLException {
        BizObject biz = (BizObject) acct_subject;
        if (StringUtils.isBlank("isvalid")) {
            biz.set("isvalid", "1");
        }
        ActionHandler.currentSession().addOrUpdate(biz);
        return biz.getId();
    }

    public void delete(String id) throws SQLException {
        BizObject biz = new BizObject("acct_subject");
        biz.setID(id);
        // The id is read again after refresh, and a blank value stops the delete with
        // ErrorException before anything is written.
        biz.refresh();
        if (StringUtils.isBlank(biz.getId())) {
            throw new ErrorException("当前要删除科目类别不存在,请重新操作!");
        }
        biz.set("isvalid", "0");
        ActionHandler.currentSession().addOrUpdate(biz);
    }

    public <T extends Serializable> List<T> queryAll() throws SQLException {
        QueryFactory qf = new QueryFactory("acct_subject");
        qf.setOrderBy("createdate desc");
        qf.setHardcoreFilter("isvalid='1' or isvalid is null");
        return qf.query();
    }

    public <T extends Serializable> List<T> queryByType(String type) throws SQLException {
        QueryFactory qf = new QueryFactory("acct_subject");
        qf.setOrderBy("createdate desc");
        // type is placed inside the quoted filter, and the parentheses keep the or clause from
        // binding to the type test.
        qf.setHardcoreFilter("(isvalid='1' or isvalid is null) and type='" + type + "'");
        return qf.query();
    }

    public BizObject getById(String id) throws SQLException {
        QueryFactory qf = new QueryFactory("acct_subject");
        return qf.getByID(id);
    }
}
