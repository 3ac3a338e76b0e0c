package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/**
 * Starts stubs/backend's server (as its README start command does) before the tests and stops it after. The
 * test JVM reaches it by the names in stubs/backend/hosts and trusts its certificate (surefire's argLine).
 */
public class BackendRule extends ExternalResource {
	private Process server;

	@Override
	protected void before() throws Exception {
		File log = new File("target/backend/server.log");
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"backend.BackendServer", "stubs/backend/data", "target/backend").redirectErrorStream(true).redirectOutput(log).start();
		for (int i = 0; i < 300; i++) {
			String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			if (out.contains("backend ready")) return;
			if (!server.isAlive()) throw new IllegalStateException("backend did not start: " + out);
			Thread.sleep(50);
		}
		throw new IllegalStateException("backend did not start in time");
	}

	@Override
	protected void after() {
		server.destroy();
		try {
			server.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
