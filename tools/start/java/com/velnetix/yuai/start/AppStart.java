package com.velnetix.yuai.start;

import com.velnetix.yuai.stubserver.ReplacementServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: brings up the replacement server on this machine, points the app's settings at it
 * and launches the app under Robolectric (its host here) from the manifest's launcher.
 * Usage (README): mvn -q test-compile exec:exec@start
 */
public class AppStart {

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		int imPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
		ReplacementServer server = ReplacementServer.start(httpPort, imPort);
		System.setProperty("yuai.server", "http://127.0.0.1:" + server.httpPort());
		System.setProperty("yuai.im", "127.0.0.1:" + server.imPort());
		System.out.println("replacement server: http 127.0.0.1:" + server.httpPort() + ", IM 127.0.0.1:" + server.imPort());
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("start failed: " + failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
