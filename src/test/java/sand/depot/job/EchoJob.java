package sand.depot.job;

import tool.dao.BizObject;

/** The tests' own job: writes a tasklog row and the percent, then answers with its "mode" parameter or fails. */
public class EchoJob extends BaseJob {
	@Override
	public String run() throws Exception {
		BizObject log = new BizObject("tasklog");
		log.set("taskid", currentTask().getId());
		log.set("remark", "by job");
		currentSession().add(log);
		updatePercent(50);
		if ("fail".equals(getParam("mode")))
			throw new Exception("asked to fail");
		return String.valueOf(getParam("mode"));
	}
}
