package sand.depot.hessian;

import java.util.Map;

import tool.dao.BizObject;

/**
 * 任务调度服务，本地由 QuartzService 提供，远程经 Hessian 的 /quartz
 */
public interface IQuartz {
	void addJob(BizObject task, Map paramMap);

	void removeJob(BizObject job);

	int getJobSate(BizObject job);

	void test();
}
