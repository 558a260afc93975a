/*
 * Base class for Quartz jobs that run a task row. execute loads the task whose id is the job name,
 * checks that the task belongs to this server and is not already running, and calls the subclass's
 * run inside a transaction. It then records the outcome on the task and in a new tasklog row.
 * Static ThreadLocals hold the task, its modifier as user, and the JDO session during execute, so
 * code reached from run can use currentTask, currentUser and currentSession. finally releases the
 * connection and clears them.
 */
package sand.depot.job;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import sand.actionhandler.system.ActionHandler;

import tool.dao.BizObject;
import tool.dao.DBPool;
import tool.dao.JDO;
import tool.dao.QueryFactory;

/**
 * 所有job都都继承自这个类.
 * <p>
 * 一个job在一个时间点只能有一个在跑（除非允许多线程跑），需要保证run都结束了，才能有下一个.
 */

public abstract class BaseJob implements org.quartz.Job {

  /**
   * FAIL and STOP share the value 0; FAIL goes into result fields, STOP into runstatus.
   */
  private static final int FAIL = 0;
  private static final int STOP = 0;
  private static final int SUCCESS = 1;
  private static final String NO_ACTIVE = "0";
  private static final String ACTIVE = "1";
  /**
   * taskcycle values after which execute sets active to "0".
   */
  private static final String ONLYONE = "5";
  private static final String NOW = "6";

  public static final String OK = "OK";

  /**
   * While false, execute skips a run if the task's runstatus is still "1"; subclasses can turn it
   * on to allow overlapping runs.
   */
  private boolean isMultiRun = false;// 是否可以多线程跑，默认是false，不能。可以继承类来实现。

  public boolean isMultiRun() {
    return isMultiRun;
  }

  public void setMultiRun(boolean isSynRun) {
    this.isMultiRun = isSynRun;
  }

  // 记录当前job的id.
  String _jobId;
  // 此job的jdo.
  JDO _jdo;

  // 缺省的static logger.在子类中保证一样的logger.
  private static Logger logger = Logger.getLogger(BaseJob.class);

  // job执行过程中保存的对象.
  BizObject _task = new BizObject("task");
  BizObject _tasklog = new BizObject("tasklog");

  // job执行的现场.
  public static ThreadLocal user = new ThreadLocal();
  public static ThreadLocal session = new ThreadLocal();
  public static ThreadLocal task = new ThreadLocal();

  // job执行开始的参数.
  org.quartz.JobDataMap _param;

  /**
   * 返回当前job的配置对象.
   *
   */
  public static BizObject currentTask() {
    // 如果执行现场有，则返回，否则返回null.
    BizObject s = (BizObject) task.get();
    if (s != null) {
      return s;
    }
    return null;
  }

  /**
   * 记录日志 .
   */
  public static void log(String s) {
    logger.info(s);
  }

  public static void log(String s, Exception e) {
    logger.error(s, e);
  }

  /**
   * 返回当前执行过程的user.
   *
   */
  public static BizObject currentUser() {
    System.out.println(user);
    System.out.println(user.get());
    // 如果执行现场有，则返回，否则返回ActionHandler当前用户对应的employee.
    // 用来执行job的user.
    BizObject s = (BizObject) user.get();
    if (s != null) {
      return s;
    } else {
      // Outside a job thread the user falls back to the employee of ActionHandler's current user.
      return ActionHandler.currentUser().getEmployee();
    }

  }

  /**
   * 返回此次job执行过程中的session.
   *
   */
  public static JDO currentSession() {
    // 如果执行现场有，则返回，否则取ActionHandler当前的session.
    JDO s = (JDO) session.get();
    if (s == null) {
      s = ActionHandler.currentSession();
    }
    return s;
  }

  /**
   * 返回所有的job 配置定义.
   *
   */
  public List SearchJob() {
    // 缺省，放回所有的job请求.
    BizObject obj = new BizObject("TASK"); // 构建传入对象.
    QueryFactory objQF = new QueryFactory(obj);

    try {
      List list = objQF.query();
      return list;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;

  }

  /**
   * 执行当前job,继承类需要实现这里.
   *
   */
  public abstract String run() throws Exception;

  public Object getParam(String key) {
    // _param is only assigned in execute, so this works from run, not before.
    return _param.get(key);
  }

  /**
   * 把job执行进度更新.
   *
   */
  public static void updatePercent(int i) {
    // Needs a task on this thread, so it is only usable from within run; the write goes through
    // the job's session, inside the transaction opened before run.
    BizObject b = currentTask();
    try {
      b.refresh();
      b.set("percent", i);
      currentSession().update(b);
    } catch (SQLException e) {
      logger.error(e);
      e.printStackTrace();
    }

  }

  /**
   * 开始执行当前job.
   *
   */
  public void execute(JobExecutionContext context) throws JobExecutionException {

    // The job name is the task id, as QuartzService names jobs.
    _jobId = context.getJobDetail().getName();
    logger.info("job id is " + _jobId);
    _jdo = new JDO("task");
    long millinow = Calendar.getInstance().getTimeInMillis();
    String result = "";
    String error = "";
    try {
	
      session.set(_jdo);
      _param = context.getJobDetail().getJobDataMap();

      _task = (BizObject) _task.getQF().getByID(_jobId);
      task.set(_task);

      /** 取job的执行人为修改人 */
      logger.info("task is " + _task + " user is " + user);
      user
          .set((BizObject) ((BizObject) _task.getBizObj("modifier")));
      _tasklog = new BizObject("tasklog");
      logger.info("server name is " + ActionHandler.SERVERNAME);
      // A task for another server, or one still marked running without isMultiRun, is logged and
      // skipped; both return through finally, so the session is still released.
      if (_task.getString("servername").equals(ActionHandler.SERVERNAME)) {
        // if the current job is running
        if (_task.getString("runstatus").equals(BaseJob.ACTIVE) && !isMultiRun) {
          error = _task.getString("servername") + " 上次任务还在运行中"
              + ActionHandler.SERVERNAME + "，忽略.....";
          logger.info(error);
          return;
        }

        // runstatus "1" is written before beginTrans, ahead of run's own work.
        _task.set("runstatus", BaseJob.ACTIVE);
        logger.info("set runstatus to active ................");
        _task.set("rundate", new java.util.Date());
        _jdo.update(_task);
        _jdo.beginTrans(); // run 的工作在一个事务里，出错时回滚
        result = this.run();
        // spend counts milliseconds from the start of execute, including loading the task.
        long spend = Calendar.getInstance().getTimeInMillis() - millinow;
        _tasklog.set("usetime", spend);
        _task.refresh();
        _task.set("runstatus", BaseJob.STOP);
        // A result such as "OK 12 rows" counts as success (1); anything else, including an empty
        // string, is failure (0).
        if (result.startsWith("OK")) {
          _tasklog.set("result", BaseJob.SUCCESS);
          _task.set("result", BaseJob.SUCCESS);
        } else {
          _tasklog.set("result", BaseJob.FAIL);
          _task.set("result", BaseJob.FAIL);
        }
        logger.info("----------------" + _task.getString("taskcycle") + "------------");
        if (_task.getString("taskcycle").equals(BaseJob.ONLYONE)
            || _task.getString("taskcycle").equals(BaseJob.NOW)) {
          logger.info("set active to no");
          _task.set("active", BaseJob.NO_ACTIVE);
        }
        _task.set("consumtime", spend);
        _task.set("modifydate", new java.util.Date());
        // error is empty on this path, so memo and remark are the result after three spaces.
        _task.set("memo", error + "   " + result);
        _tasklog.set("taskid", _jobId);
        _tasklog.set("rundate", new java.util.Date());
        _tasklog.set("usetime", spend);
        _tasklog.set("remark", error + "   " + result);
        logger.info("update " + _task);
        _jdo.add(_tasklog);
        _jdo.update(_task);
        _jdo.commit();
      } else {
        error = _task.getString("servername") + " 不是本服务器" + ActionHandler.SERVERNAME + "任务，忽略.....";
        logger.info(error);
      }
      return;
    } catch (Exception e) {
      System.out.println("error  when execute  job  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      logger.error("error  when execute  job  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      // run's uncommitted work is rolled back, then the stack trace goes into the tasklog remark.
      _jdo.rollback();
      e.printStackTrace();
      logger.error("job error:", e);

      error = JDO.getStackTrace(e);

      if (_tasklog != null) {
        _tasklog.set("taskid", _jobId);
        _tasklog.set("rundate", new java.util.Date());

        _tasklog.set("remark", error + "   " + result);
        _tasklog.set("result", BaseJob.FAIL);
      }

      logger.info("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@" + error);
      _task.set("runstatus", BaseJob.NO_ACTIVE);
      // Any exception also sets active to "0", so the task stays off until reactivated.
      _task.set("active", BaseJob.NO_ACTIVE);
      _task.set("memo", e.getMessage());

      logger.info("update task to  no run status" + _task.getId());

      _task.set("result", BaseJob.FAIL);

      try {

        // If recording the failure throws too, that error is only logged.
        _jdo.update(_task);

        _jdo.add(_tasklog);
        _jdo.commit();

      } catch (SQLException e1) {
        e1.printStackTrace();
        logger.error("", e1);
      }
    } finally {

      if (_jdo != null && !_jdo.isClosed()) {
        logger.info(DBPool.getOpensession() + " before _jdo  close!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        this.closeSession();
        _jdo = null;
        logger.info(DBPool.getOpensession() + "after _jdo  is closed!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      }
      // 执行完毕，则清理掉job的现场.
      session.remove();
      task.remove();
      user.remove();
    }
  }
  
  public void closeSession() {
    
    try {
      // Releasing _jdo also clears the session thread-local, so the second branch acts only when
      // _jdo was already null but a session remains on this thread.
      if (_jdo != null) {
        ((DBPool) DBPool.getInstance()).forceReleaseConnection(_jdo.getCon());
        session.set(null);
        _jdo = null;
        BaseJob.logger.info(" close jdo " + this + " " + DBPool.getInstance().getNumActive() + ","
            + DBPool.getInstance().getOpensession());
      }
      JDO s = (JDO) session.get();
      if (s != null) {
        ((DBPool) DBPool.getInstance()).forceReleaseConnection(s.getCon());
        session.set(null);
        BaseJob.logger.info(" close session " + this + " " + DBPool.getInstance().getNumActive() + ","
            + DBPool.getInstance().getOpensession());
      }
    } catch (Exception e) {
      BaseJob.logger.error(e);
      BaseJob.logger.error("ERROR occured when close connection");
      System.out.println("ERROR occured when close connection");
      e.printStackTrace();
    }
    
  }
}
