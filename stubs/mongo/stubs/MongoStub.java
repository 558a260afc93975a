package stubs;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in MongoDB server for runs and tests: the in-memory mongo-java-server on 127.0.0.1.
 * Runs: main [port] (default 27017). Tests: start() on a free port.
 */
public class MongoStub {
	public static InetSocketAddress start() {
		return new MongoServer(new MemoryBackend()).bind();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		new MongoServer(new MemoryBackend()).bind("127.0.0.1", port);
		System.out.println("MongoStub listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
