/*
 * Keeps stored "task" records scheduled on a Quartz service chosen for each record. If the task's
 * servername equals this server's name, the local QuartzService is used; otherwise a Hessian proxy
 * is built to a remote URL. Every operation first calls initialQuartzService, which sets the
 * shared static _quartz field, and then calls removeJob, addJob or getJobSate on it, so that field
 * holds the service picked for the most recent task. Job parameters are kept in the task's "param"
 * column as a key:value| string, written by serialize and read back by unserialize. getInvoketime
 * turns a task's cycle and time fields into a Quartz cron expression.
 */
package sand.depot.job;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

import sand.actionhandler.system.ActionHandler;
import sand.basic.Global;
import sand.depot.hessian.IQuartz;
import sand.depot.hessian.QuartzService;
import sand.depot.tool.system.ControllableException;
import sand.depot.tool.system.InfoException;

import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public class QuartzManager {

	private static final String NO_ACTIVE = "0";
	public static final String QUARTZ_TIMESTAMP = "quartz_timestamp";
	
	public static final String ACTIVE = "1";
	private static String JOB_GROUP_NAME = "group1";
	private static String TRIGGER_GROUP_NAME = "trigger1";
	private static Logger logger = Logger.getLogger(QuartzManager.class);
	private static Map timeMap = new HashMap();

	/**
	 * Holds the newest task modifydate seen, in milliseconds, and is mirrored in Global.mcc under
	 * QUARTZ_TIMESTAMP; zero means it has not been loaded yet.
	 */
	public static long taskstamp = 0;

	static String url = "http://localhost/depot/quartz";
	static HessianProxyFactory factory = new HessianProxyFactory();
    static IQuartz _quartz ;
    static IQuartz _quartzRemote ;
    /**
     * Default remote endpoints keyed by servername; quartzUrl checks a system property first and
     * falls back to this map.
     */
    static Map quartzUrlMap = new HashMap();
    static{
    	quartzUrlMap.put("erp", "http://erp.app.example/quartz");
    	quartzUrlMap.put("erp2", "http://erp.app.example/quartz");
    	quartzUrlMap.put("mrp", "http://erp.app.example:8080/quartz");
    	quartzUrlMap.put("wiki", "http://wiki.app.example/depot/quartz");
    	quartzUrlMap.put("devhost", "http://erp.app.example/quartz");
    }
	/**读取数据库中所有任务并且添加任务，用于系统重新启动时的服务 */
	public static void addAllLocalsJob() {
		// 从数据库读任务列表
		logger.info("add all local quartz jobs ..........");
		try {
			List<BizObject> tasks = QueryFactory.getInstance("task").query();
			addLocalJobs(tasks);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when the task's server is neither this one nor has a URL, or when the URL
	 * is malformed. Creating the Hessian proxy opens no connection, so a server that cannot be
	 * reached still returns true here.
	 */
	private static boolean initialQuartzService(BizObject task) {
		try {
			if( task.getString("servername").equals(ActionHandler.SERVERNAME)){
					_quartz = QuartzService.getInstance();
					return true;
			}else if(quartzUrl(task)!= null)
					_quartz = (IQuartz) factory.create(IQuartz.class, quartzUrl(task));
			else
				return false;
		} catch (MalformedURLException e) {
			logger.error(e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/** 远程调度服务 /quartz 的地址：系统属性 quartz.url.<servername>，没有则用上面代码里的 */
	static String quartzUrl(BizObject task) {
		// For example, servername "mrp" reads the property quartz.url.mrp and uses the map entry
		// only if that property is unset; a name with neither gives null.
		return System.getProperty("quartz.url." + task.getString("servername"), (String) quartzUrlMap.get(task.getString("servername")));
	}
	/**
	 * A non-empty id marks an edit, so the old job is removed before the new one is added. The
	 * params are serialized into the record and saved before addJob, so the stored "param" matches
	 * what is scheduled. Throws InfoException when the task's server cannot be resolved.
	 */
	public static void addTask(BizObject task,Map paramMap) throws SQLException{
		
		if(initialQuartzService(task)){
			if( ! task.getId().equals("")){
				logger.info("task is "+task);
				 _quartz.removeJob(task);
			}	
			logger.info("begin add task");
			task.set("param",QuartzManager.serialize(paramMap));
			ActionHandler.currentSession().addOrUpdate(task, ActionHandler.currentUser().getEmployee());
			 _quartz.addJob(task,paramMap);
		}else
			throw new InfoException("服务器名 "+task.getString("servername")+" 不存在，本级服务器名："+ActionHandler.SERVERNAME);
	}
	
	/**
	 * For example, {a=1, b=2} becomes "a:1|b:2|", with key order following HashMap iteration.
	 * Values go through toString, so a null value throws NullPointerException.
	 */
	public static String serialize(Map m){
		Iterator i = m.keySet().iterator();
		String result = "";
		while(i.hasNext()){
			String key = (String)i.next();
			result += key+":"+m.get(key).toString()+"|";
		}
		return result;
	}
	
	/**
	 * StringTokenizer skips empty tokens, so the trailing "|" is harmless. An entry that does not
	 * split into exactly two parts is dropped: "k:" gives one token and "k:a:b" gives three. All
	 * values come back as Strings.
	 */
	public static Map unserialize(String maps){
		Map map = new HashMap();
		StringTokenizer token = new StringTokenizer(maps,"|");
		while(token.hasMoreTokens()){
			String entry = token.nextToken();
			StringTokenizer token2 = new StringTokenizer(entry,":");
			if(token2.countTokens() == 2){
				String key = token2.nextToken();
				String value = token2.nextToken();
				map.put(key, value);
			}
		}
		return map;
	}
	/**
	 * 在任务调度表中中全部是无效
	 */
	public static void removeAllJob() {
		logger.info("remove all quartz jobs ..........");
		JDO j = new JDO("task"); 
		// 从数据库读任务列表
		try {
			List<BizObject> tasks = QueryFactory.getInstance("task").query();

			// Each task is unscheduled on its own service, then saved with runstatus "0" through
			// the shared JDO.
			for (BizObject task : tasks) {
				removeJob(task);
				task.set("runstatus","0");
				logger.info("update task to  no run status"+task.getId());
				j.update(task);
			}
			j.close();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("", e);
		} finally {
			j.close();
		}
	}

	public static void removeJob(BizObject task) {
		logger.info("remove  quartz job..........");
		if(initialQuartzService(task)){
			_quartz.removeJob(task);
		}
	}

	public static int getJobState(BizObject task) {
		logger.info("get  quartz job..........");
		if(initialQuartzService(task)){
			return _quartz.getJobSate(task);
		}
		return 0;
	}

	private static void updateQuartzStamp(BizObject task) {
		// Loads the stamp from the cache only on first use, while it is still zero.
		if (taskstamp == 0&&Global.mcc.get(QUARTZ_TIMESTAMP)!=null){
			taskstamp = (Long)Global.mcc.get(QUARTZ_TIMESTAMP);
		}
		
		Date date = task.getDate("modifydate");
		// The stamp only moves forward; an older modifydate leaves both the field and the cache
		// unchanged.
		if (date != null && taskstamp < (date).getTime()) {
			taskstamp = (date).getTime();
			Global.mcc.set(QUARTZ_TIMESTAMP, taskstamp);
			logger.info("set stamp "+taskstamp+date.toLocaleString());
		}
		date.setTime(taskstamp);
		logger.info("update new  stamp is " + taskstamp +"  "+date.toLocaleString());
	}

	/**
	 * Only tasks with active "1" that belong to this server are scheduled. Each is removed before
	 * it is added, so reloading does not register the same job twice.
	 */
	public static void addLocalJobs(List<BizObject> tasks) {
	
		long mili = 0;
		for (BizObject task : tasks) {
			if (ACTIVE.equals(task.getString("active"))&&task.getString("servername").equals(ActionHandler.SERVERNAME)) { 
				initialQuartzService(task);
				Map map = unserialize( task.getString("param"));
				logger.info("add task "+task.getString("taskname"));
				_quartz.removeJob(task);
				try {
					_quartz.addJob(task,map);
				} catch (ControllableException e) { // 任务类不存在：已标为失败，其余任务照加
					logger.error(e.getMessage());
				}
			}
		}

		logger.info("add job finished");
	}

	// 获得task的运行时间
	public static String getInvoketime(BizObject task) {
		String tasktime = task.getString("tasktime");
		String taskcycle = task.getString("taskcycle");

		// Day of month and weekday default to "1"; hour, minute and second default to "0".
		String taskdate = task.getString("taskdate", "1"), taskminute = "0", taskhour = "0";
		String tasksecond = "0", taskweek = task.getString("taskweek", "1");

		// A combined "HH:mm[:ss]" tasktime takes precedence over the separate fields; "8:30" gives
		// hour 8 and minute 30, and second stays "0".
		if (!tasktime.equals("")) {
			StringTokenizer st = new StringTokenizer(tasktime, ":");
			if (st.hasMoreTokens())
				taskhour = st.nextToken();
			if (st.hasMoreTokens())
				taskminute = st.nextToken();
			if (st.hasMoreTokens())
				tasksecond = st.nextToken();
		} else {
			taskminute = task.getString("taskminute", "0");
			taskhour = task.getString("taskhour", "0");
			tasksecond = task.getString("tasksecond", "0");
		}

		/*
		 * 0-每分钟 1-每小时 2-每天 3-每周 4-每月 5-只运行一次 6-立即开始
		 */
		String year = "2000";
		String month = "1";
		String day = "1";
		String invoketime = "";

		// 每分钟运行一次
		if (taskcycle.equals("0")) {
			// Quartz cron fields are second, minute, hour, day-of-month, month, day-of-week, then
			// an optional year.
			invoketime = tasksecond + " * * * * ?";
			System.out.println("每分钟的invoketime=" + invoketime);
		}
		// 每小时运行一次
		if (taskcycle.equals("1")) {
			invoketime = tasksecond + " " + taskminute + " " + "*"
					+ " * * ?";

			System.out.println("每小时的invoketime=" + invoketime);
		}
		// 每天运行一次
		if (taskcycle.equals("2")) {

			// For example, a daily task at 8:30 gives "0 30 8 * * ?".
			invoketime = tasksecond + " " + taskminute + " "
					+ taskhour + " * * ?";

			System.out.println("每天的invoketime=" + invoketime);
		}
		// 每周运行一次
		if (taskcycle.equals("3")) {
			invoketime = tasksecond + " " + taskminute + " "
					+ taskhour + " " + "?" + " * " + taskweek;
			System.out.println("每周的invoketime=" + invoketime);
		}
		// 每月运行一次
		if (taskcycle.equals("4")) {
				invoketime = tasksecond + " " + taskminute + " "
						+ taskhour + " " + taskdate + " * ?";
			System.out.println("每月的invoketime=" + invoketime);
		}
		// 只运行一次
		if (taskcycle.equals("5")) {
			Calendar c = Calendar.getInstance();
			// Compares seconds since midnight. If the target is not after the current time, it is
			// moved to tomorrow; a task for 08:00:00 requested at 09:15 gets tomorrow's date.
			if (Integer.parseInt(taskhour) * 3600 + Integer.parseInt(taskminute) * 60 + Integer.parseInt(tasksecond)
					<= c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND))
				c.add(Calendar.DATE, 1);
			year = c.get(Calendar.YEAR) + "";
			// Calendar.MONTH counts from 0, so 1 is added to get a cron month.
			month = c.get(Calendar.MONTH) + 1 + "";
			day = c.get(Calendar.DAY_OF_MONTH) + "";
			invoketime = tasksecond + " " + taskminute + " "
					+ taskhour + " " + day + " " + month + " " + "?" + " "
					+ year;
			System.out.println("只运行一次的invoketime=" + invoketime);
		}
		// 立即开始
		if (taskcycle.equals("6")) {
			Calendar c = Calendar.getInstance();
			// Set 100 ms ahead. Including the full date and year makes the expression match only
			// that one second.
			c.add(Calendar.MILLISECOND, 100);
			year = c.get(Calendar.YEAR) + "";
			month = c.get(Calendar.MONTH) + 1 + "";
			day = c.get(Calendar.DAY_OF_MONTH) + "";
			taskhour = c.get(Calendar.HOUR_OF_DAY) + "";
			taskminute = c.get(Calendar.MINUTE) + "";
			tasksecond = c.get(Calendar.SECOND) + "";
			invoketime = tasksecond + " " + taskminute + " "
					+ taskhour + " " + day + " " + month + " " + "?" + " "
					+ year;
			System.out.println("立即开始的invoketime=" + invoketime);
		}

		logger.info("invoketime " + invoketime);
		// Any taskcycle other than "0" to "6" returns an empty string.
		return invoketime;
	}

	public static void shutdown() {
		// getScheduler on a fresh StdSchedulerFactory returns the scheduler named in the default
		// Quartz configuration.
		SchedulerFactory     sf = new StdSchedulerFactory();
		Scheduler sched;
		try {
			sched = sf.getScheduler();
			
			sched.shutdown();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		
	}
}
