/*
 * Schedules, reschedules and removes Quartz cron jobs for task rows, all through the scheduler of
 * one shared static StdSchedulerFactory. A task's id serves as job name in group1 and as trigger
 * name in group trigger1, so the default-name methods find a job by id alone. addJob with a task
 * object decides whether the task runs here: active tasks for this server are scheduled, others
 * removed. Scheduler failures are mostly logged, not thrown.
 */
package sand.depot.hessian;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

import sand.actionhandler.system.ActionHandler;
import sand.depot.job.QuartzManager;
import sand.depot.tool.system.ControllableException;

import tool.dao.BizObject;
import tool.dao.JDO;

public class QuartzService implements IQuartz {

	private static Logger logger = Logger.getLogger(QuartzService.class);
	private static QuartzService _qs;

	// Get a Scheduler Instance

	private static SchedulerFactory sf = new StdSchedulerFactory();

	public static QuartzService getInstance() {
		if (_qs == null) {
			_qs = new QuartzService();
		}
		return _qs;
	}

	@Override
	public void addJob(BizObject task, Map paramMap) {
		String invoketime = QuartzManager.getInvoketime(task);
		task.resetObjType("task");
		String taskclass = task.getString("taskclass");
		String isActive = task.getString("active");
		if (task.getId().equals("")) {
		}
		try {
			// Scheduled only when active is "1" and servername equals this server's
			// ActionHandler.SERVERNAME; otherwise removed, so switching a task off or moving it to
			// another server unschedules it here.
			if (isActive.equals("1")
					&& task.getString("servername").equals(
							ActionHandler.SERVERNAME)) {
				logger.info("invoke time is " + invoketime);
				// taskclass must name a Quartz Job class in package sand.depot.job.
				addJob(task.getId(), Class.forName("sand.depot.job."
								+ taskclass), invoketime, paramMap);
			} else {
				logger.info(isActive + "   " + task.getString("servername")
						+ "   " + ActionHandler.SERVERNAME);

				removeJob(task.getId());

			}
		} catch (ClassNotFoundException e) {
			logger.error(e);
			e.printStackTrace();
			// A missing class disables the task in the database before the error goes back to the
			// caller as a ControllableException.
			markFailed(task, "no such task !!! " + e.getMessage());
			throw new ControllableException("no such task !!! " + e.getMessage());
		} catch (SchedulerException e) {
			logger.error(e);
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}

	/** 任务类不存在：任务标为失败并停用 */
	private static void markFailed(BizObject task, String memo) {
		// Uses its own JDO on the task table, closed in finally; an SQLException is only logged.
		JDO jdo = new JDO("task");
		try {
			task.set("active", "0");
			task.set("result", "0");
			task.set("memo", memo);
			jdo.update(task);
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			jdo.close();
		}
	}

	@Override
	public void removeJob(BizObject job) {
		job.resetObjType("task"); // 经 Hessian 来的只有字段值
		String jobName = job.getId();
		try {
			Scheduler sched = sf.getScheduler();
			// Same steps as removeJob(String), but failures are logged instead of thrown.
			sched.pauseTrigger(jobName, "trigger1");
			sched.unscheduleJob(jobName, "trigger1");
			sched.deleteJob(jobName, "group1");
		} catch (SchedulerException e) {
			logger.error(e);
			e.printStackTrace();
		}
	}

	@Override
	public int getJobSate(BizObject job) {
		job.resetObjType("task"); // 经 Hessian 来的只有字段值
		String jobName = job.getId();
		// Stays 0 if the scheduler throws; otherwise it holds the Quartz state of the task's
		// trigger.
		int i = 0;
		try {
			Scheduler sched = sf.getScheduler();
			i = sched.getTriggerState(jobName, "trigger1");
		} catch (SchedulerException e) {
			logger.error(e);
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 删除一个任务
	 * 
	 * @param jobName
	 */
	public void removeJob(String jobName) throws SchedulerException {
		logger.info("remove JOB");
		Scheduler sched = sf.getScheduler();
		sched.pauseTrigger(jobName, "trigger1");
		// 停止触发器
		sched.unscheduleJob(jobName, "trigger1");
		// 删除任务
		sched.deleteJob(jobName, "group1");
	}

	/**
	 * 添加一个定时任务，使用默认的任务组名，触发器名，触发器组名
	 * 
	 * @param jobName
	 *            任务名
	 * @param job
	 *            任务
	 * @param time
	 *            时间设置，参考quartz说明文档
	 * @throws SchedulerException
	 * @throws ParseException
	 */
	public void addJob(String jobName, Class job, String time, Map paramMap)
			throws SchedulerException, ParseException {
		logger.info("add JOB");
		Scheduler sched = sf.getScheduler();
		// paramMap entries go into the job data map, where BaseJob.getParam reads them during
		// execution.
		JobDetail jobDetail = new JobDetail(jobName, "group1", job);// 任务名，任务组，任务执行类
		if (paramMap != null) {
			jobDetail.getJobDataMap().putAll(paramMap);
		}
		// 触发器
		CronTrigger trigger = new CronTrigger(jobName, "trigger1");// 触发器名,触发器组
		// A bad cron expression throws ParseException here, before anything is scheduled.
		trigger.setCronExpression(time);// 触发器时间设定
		sched.scheduleJob(jobDetail, trigger);
		// 启动
		if (!sched.isShutdown()) {
			sched.start();
		}
	}

	/**
	 * shutdown
	 */
	public void shutdown() {
		try {
			Scheduler sched = sf.getScheduler();
			// Stops scheduling for every task, since all methods share this scheduler.
			sched.shutdown();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加一个定时任务
	 * 
	 * @param jobName
	 *            任务名
	 * @param jobGroupName
	 *            任务组名
	 * @param triggerName
	 *            触发器名
	 * @param triggerGroupName
	 *            触发器组名
	 * @param job
	 *            任务
	 * @param time
	 *            时间设置，参考quartz说明文档
	 * @throws SchedulerException
	 * @throws ParseException
	 */
	public void addJob(String jobName, String jobGroupName, String triggerName,
			String triggerGroupName, Class job, String time)
			throws SchedulerException, ParseException {
		Scheduler sched = sf.getScheduler();
		// 任务名，任务组，任务执行类
		JobDetail jobDetail = new JobDetail(jobName, jobGroupName, job);
		// 触发器
		CronTrigger trigger = new CronTrigger(triggerName, triggerGroupName);// 触发器名,触发器组
		trigger.setCronExpression(time);// 触发器时间设定
		sched.scheduleJob(jobDetail, trigger);
		// 启动
		if (!sched.isShutdown()) {
			sched.start();
		}
		logger.info("add job");
	}

	/**
	 * 修改一个任务的触发时间（使用默认的任务组名，触发器名，触发器组名）
	 * 
	 * @param jobName
	 * @param time
	 * @throws SchedulerException
	 * @throws ParseException
	 */
	public void modifyJobTime(String jobName, String time)
			throws SchedulerException, ParseException {
		Scheduler sched = sf.getScheduler();
		// With no trigger of that name this is a no-op; the cast expects a CronTrigger, as both
		// addJob methods create.
		Trigger trigger = sched.getTrigger(jobName, "trigger1");
		if (trigger != null) {
			CronTrigger ct = (CronTrigger) trigger;
			// 修改时间
			ct.setCronExpression(time);
			// 以改过的触发器替换原来的
			sched.rescheduleJob(jobName, "trigger1", ct);
		}
	}



	/**
	 * 删除定时任务
	 * 
	 * @param jobName
	 *            任务名
	 * @param jobGroupName
	 *            任务组名
	 * @param triggerName
	 *            触发器名
	 * @param triggerGroupName
	 *            触发器组名
	 * @throws SchedulerException
	 */
	public static void removeJob(String jobName, String jobGroupName,
			String triggerName, String triggerGroupName)
			throws SchedulerException {
		Scheduler sched = sf.getScheduler();
		sched.pauseTrigger(triggerName, triggerGroupName);// 停止触发器
		sched.unscheduleJob(triggerName, triggerGroupName);// 移除触发器
		sched.deleteJob(jobName, jobGroupName);// 删除任务
	}


	@Override
	public void test() {
		System.out.println("fuck");

	}


}
