package edu.rit.se.se561.trafficanalysis;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** Runs the tour server's stand-in from stubs/ on a free port, with a tour folder of its own. */
public class DcsStub implements AutoCloseable {
	public final File dir;
	public final String url;
	private final Process process;

	public DcsStub() throws Exception {
		dir = Files.createTempDirectory("dcs").toFile();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		url = "http://localhost:" + port + "/";
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/dcs/DcsServer.java", "" + port, dir.getPath()).inheritIO().start();
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
	}

	/** Serves the given JSON as tour {id}. */
	public void serveTour(String id, String json) throws Exception {
		Files.write(new File(dir, id + ".json").toPath(), json.getBytes("UTF-8"));
	}

	@Override
	public void close() {
		process.destroy();
	}
}
