package pt.bratevex.iss;

import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-process scheduling service: delegated processes are queued and run, in the order they
 * came, on a fixed set of daemon worker threads. No more of them run at once than the current
 * threshold, which moves between its bounds with the mean execution time measured by the ISS.
 */
public class ISS {

	private String name;

	private int threshold;
	private int minimumThreshold;
	private int maximumThreshold;
	private long minimumExecutionTime;
	private long maximumExecutionTime;
	private int numberOfGroups;
	private int elementsPerGroup;

	private volatile boolean statisticsDumpEnabled = true;

	private Map<String, ServiceRequest> requests = new ConcurrentHashMap<String, ServiceRequest>();
	private LinkedList<ServiceRequest> queue = new LinkedList<ServiceRequest>();
	private int running = 0;

	private long groupTotal = 0;
	private int groupElements = 0;
	private LinkedList<Long> groupMeans = new LinkedList<Long>();

	ISS(String name, Properties config) {
		this.name = name;
		threshold = setting(config, "iss.asynchronicityThreshold");
		minimumThreshold = setting(config, "iss.minimumThreshold");
		maximumThreshold = setting(config, "iss.maximumThreshold");
		minimumExecutionTime = setting(config, "iss.minimumExecutionTime");
		maximumExecutionTime = setting(config, "iss.maximumExecutionTime");
		numberOfGroups = setting(config, "stats.numberOfGroups");
		elementsPerGroup = setting(config, "stats.elementsPerGroup");

		int workers = setting(config, "iss.maximumActiveWorkers");
		for (int i = 0; i < workers; i++) {
			Thread worker = new Thread(new Runnable() {
				public void run() {
					work();
				}
			}, name + "-worker-" + i);
			// Workers must not keep the JVM alive once the program's main has returned.
			worker.setDaemon(true);
			worker.start();
		}
	}

	private int setting(Properties config, String key) {
		return Integer.parseInt(config.getProperty(name + "." + key).trim());
	}

	/**
	 * Queues the process under id and returns its request, still WAITING. A request made earlier
	 * under the same id is no longer fetched.
	 */
	public ServiceRequest delegate(IProcess process, String id) {
		ServiceRequest request = new ServiceRequest(process);
		requests.put(id, request);
		synchronized (queue) {
			queue.add(request);
			queue.notifyAll();
		}
		return request;
	}

	/**
	 * The request delegated under id, as it stands, or null if there is none.
	 */
	public ServiceRequest fetchResults(String id) {
		return requests.get(id);
	}

	public void setStatisticsDumpEnabled(boolean statisticsDumpEnabled) {
		this.statisticsDumpEnabled = statisticsDumpEnabled;
	}

	private void work() {
		while (true) {
			ServiceRequest request;
			synchronized (queue) {
				while (queue.isEmpty() || running >= threshold) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				request = queue.removeFirst();
				running++;
				request.setState(ProcessState.RUNNING);
			}

			ProcessState state = ProcessState.FINISHED;
			long start = System.currentTimeMillis();
			try {
				request.setResults(request.getProcess().execute());
			} catch (Throwable e) {
				ISSManager.getLogger().error(name + ": a delegated process failed: " + e);
				state = ProcessState.ERROR;
			}

			synchronized (queue) {
				running--;
				measure(System.currentTimeMillis() - start);
				queue.notifyAll();
			}
			// Set last, so whoever sees the final state also sees the results and statistics.
			request.setState(state);
		}
	}

	/**
	 * Adds an execution time to the current group; a full group's mean is kept among the latest
	 * numberOfGroups, and the threshold is weighed on the mean of those.
	 */
	private void measure(long executionTime) {
		groupTotal += executionTime;
		if (++groupElements < elementsPerGroup)
			return;

		groupMeans.add(groupTotal / groupElements);
		if (groupMeans.size() > numberOfGroups)
			groupMeans.removeFirst();
		groupTotal = 0;
		groupElements = 0;

		long total = 0;
		for (Long mean : groupMeans)
			total += mean;
		long mean = total / groupMeans.size();

		if (mean > maximumExecutionTime && threshold > minimumThreshold)
			threshold--;
		else if (mean < minimumExecutionTime && threshold < maximumThreshold)
			threshold++;

		if (statisticsDumpEnabled)
			ISSManager.getLogger().info(name + " statistics: group means " + groupMeans + " ms, mean " + mean + " ms, threshold " + threshold);
	}

}
