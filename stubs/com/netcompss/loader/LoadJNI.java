/*
 * Stand-in for ffmpeg4android's LoadJNI (a native library no registry here serves): instead of
 * the bundled native ffmpeg it runs the machine's ffmpeg program (Debian's ffmpeg package).
 */
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LoadJNI {

	/** Runs args (args[0] is "ffmpeg") in workFolder, logging to vk.log there; throws on failure. */
	public void run(String[] args, String workFolder, Context ctx) throws IOException, InterruptedException {
		File folder = new File(workFolder);
		Process process = new ProcessBuilder(args).directory(folder).redirectErrorStream(true)
				.redirectOutput(new File(folder, "vk.log")).start();
		int exitCode = process.waitFor();
		if (exitCode != 0) {
			throw new IOException("ffmpeg exited with " + exitCode + ", see vk.log in " + workFolder);
		}
	}
}
