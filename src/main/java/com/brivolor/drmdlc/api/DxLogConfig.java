/*
 * Holds the log level and in-memory log size, both fixed at construction. Disabled modules and
 * both log paths have no setters, so they always keep 0 and null.
 */
package com.brivolor.drmdlc.api;

/**
 * Log settings of the DRM client; DxDrmDlc writes them into its config file.
 */
public class DxLogConfig {

	public enum LogLevel {
		/**
		 * getIntLogLevel returns the 30 given here.
		 */
		Info(30);

		private final int intLogLevel;

		private LogLevel(int intLogLevel) {
			this.intLogLevel = intLogLevel;
		}

		public int getIntLogLevel() {
			return intLogLevel;
		}
	}

	private LogLevel logLevel;
	private int		 memoryLogSizeInKBytes;
	/** No module is disabled. */
	private int		 disableModules	= 0;
	/** No HTTP or PlayReady log files unless a path is given. */
	private String	 httpLogPath	= null;
	private String	 playReadyLogPath = null;

	public DxLogConfig(LogLevel logLevel, int memoryLogSizeInKBytes) {
		this.logLevel = logLevel;
		this.memoryLogSizeInKBytes = memoryLogSizeInKBytes;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public int getDisableModules() {
		return disableModules;
	}

	public String getHttpLogPath() {
		return httpLogPath;
	}

	public String getPlayReadyLogPath() {
		return playReadyLogPath;
	}
}
