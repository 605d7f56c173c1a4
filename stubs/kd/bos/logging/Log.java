// Stand-in for the platform: logs to stderr.
package kd.bos.logging;

public class Log {
	public void error(String message, Object... args) {
		info(message, args);
	}

	public void warn(String message, Object... args) {
		info(message, args);
	}

	public void info(String message, Object... args) {
		System.err.println(args.length == 0 ? message : message.replace("{}", String.valueOf(args[0])));
	}
}
