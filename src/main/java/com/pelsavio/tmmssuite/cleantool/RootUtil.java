/*
 * Runs shell commands by starting sh or su, writing the commands to its standard input, and
 * collecting standard output and standard error as text in a CommandResult. For su, a probe echo
 * must come back within fifteen seconds before any command is sent; otherwise the process is
 * destroyed and the result carries a SuperUserDenyException. isRooted builds on this by running id
 * as root and looking for uid=0. Failures are stored in the result's exception field instead of
 * being thrown, except the denial that isRooted rethrows.
 */
package com.pelsavio.tmmssuite.cleantool;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class RootUtil {

	public static CommandResult runCommand(String command, boolean asRoot) {
		return runCommands(new String[] {command}, asRoot);
	}
	
	public static CommandResult runCommands(String[] commands, boolean asRoot) {
		CommandResult result = new CommandResult();
		Process process = null;
		Runtime runTime = null;
		InputStreamReader output = null;
		InputStreamReader error = null;
		OutputStreamWriter input = null;
		boolean startSuccess = true;
		try
		{
			runTime = Runtime.getRuntime();
			process = runTime.exec(asRoot ? "su" : "sh");
			input = new OutputStreamWriter(process.getOutputStream());
			output = new InputStreamReader(process.getInputStream());
			error = new InputStreamReader(process.getErrorStream());
			// Commands are written only after the probe echo returns; a false result covers
			// denial, closed output and the 15 second timeout alike.
			if (asRoot && !confirmSuperUserPermission(input, output)) {
				result.exception = new SuperUserDenyException();
				process.destroy();
				startSuccess = false;
			}
			if (startSuccess) {
				for (String command : commands) {
					Logger.debug("Command: " + command);
					input.write(command + '\n');
					input.flush();
				}
				// The trailing exit makes the shell end after the last command, which closes its
				// output so the reads below reach end of stream.
				input.write("exit \n");
				input.flush();
				
				final InputStreamReader errorReader = error;
				final String[] errorText = new String[1];
				// Standard error is drained on its own thread while this thread reads standard
				// output, so a full error pipe cannot stall the process while output is still
				// being read.
				Thread errorThread = new Thread() {
					@Override
					public void run() {
						try {
							errorText[0] = readStream(errorReader);
						} catch (IOException e) {
							Logger.error(e.getMessage());
						}
					}
				};
				errorThread.start();
				result.output = readStream(output);
				Logger.debug("Command result output: " + result.output);
				try {
					// Joining before reading errorText makes the other thread's text visible here;
					// an interrupt leaves error possibly null and records the exception.
					errorThread.join();
				} catch (InterruptedException e) {
					Logger.error("Command interrupted", e);
					result.exception = e;
				}
				result.error = errorText[0];
				if (!TextUtils.isEmpty(result.error)) {
					Logger.warn("Command result error: " + result.error);
				}
					
				if (process != null) {
					try {
						process.waitFor();
					} catch (InterruptedException e) {
						Logger.error("Command interrupted", e);
						result.exception = e;
					}
				}
			}
		} catch (IOException e) {
			Logger.error("RunCommands failed, " + e.getMessage());
			result.exception = e;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			if (error != null) {
				try {
					error.close();
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		}
		return result;
	}
	
	private static String readStream(InputStreamReader reader) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuilder builder = new StringBuilder();
		String line;
		// Every line gets the platform separator appended, so non-empty output always ends with
		// one: lines a and b become a, separator, b, separator.
		String newLine = System.getProperty("line.separator");
		while ((line = bufferedReader.readLine()) != null) {
			builder.append(line);
			builder.append(newLine);
		}
		
		return builder.toString();
	}
	
	public static boolean isRooted() throws SuperUserDenyException {
		CommandResult result = runCommand("id", true);
		// Output containing uid=0 wins even if an exception was recorded; any other outcome,
		// including a non-root id, returns false.
		if (result.output != null && result.output.contains("uid=0")) {
			return true;
		} else if (result.exception != null && result.exception instanceof SuperUserDenyException) {
			throw (SuperUserDenyException) result.exception;
		} else {
			return false;
		}
	}
	
	private static boolean confirmSuperUserPermission(OutputStreamWriter input, InputStreamReader output) {
		PreCheckThread preCheck = new PreCheckThread(input, output);
		preCheck.start();
		boolean ret = false;
		try {
			// Waits at most 15000 ms; if the probe is still blocked reading, permitted is still
			// false and the check fails.
			preCheck.join(15000);
			ret = preCheck.permitted;
		} catch (InterruptedException e) {
			Logger.error("Interrupted in preCheck", e);
		}
		return ret;
	}
	
	/**
	 * Probes su by echoing Hello and reading lines until one trims to Hello; reaching end of
	 * stream means the shell exited and is taken as denial.
	 */
	private static class PreCheckThread extends Thread {
		private OutputStreamWriter input;
		private InputStreamReader output;
		
		boolean permitted;
		
		public PreCheckThread(OutputStreamWriter input, InputStreamReader output) {
			this.input = input;
			this.output = output;
		}
		
		@Override
		public void run() {
			permitted = false;
			try {
				input.write("echo Hello\n");
				input.flush();
				BufferedReader reader = new BufferedReader(output);
				String line = null;;
				while (true) {
					line = reader.readLine();
					if (line == null) {
						Logger.error("user denied permission");
						return;
					}
					if (line != null && line.trim().equals("Hello")) {
						break;
					}
				}
				Logger.debug("user accepts permission");
				permitted = true;
			} catch (IOException e) {
				Logger.error("IO exeption when echo Hello", e);
			}
		}
	}
	
	/**
	 * Fields stay null when the matching step did not run; for example, output and error are both
	 * null after a denied su.
	 */
	public static class CommandResult {
		public String output = null;
		public String error = null;
		public Exception exception = null;
	}
	
	public static class SuperUserDenyException extends Exception {
		private static final long serialVersionUID = 1L;

		public SuperUserDenyException() {
			super("SuperUser denied the operation");
		}
	}
}
