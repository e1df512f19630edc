/*
 * Holds one stateless static check that reads the kernel's tty driver list to tell an emulated
 * device from real hardware.
 */
package com.valtavik.mongking;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SimulatorCheck {

	/**
	 * True when /proc/tty/drivers names goldfish, the QEMU emulator's tty driver; false when it
	 * doesn't or can't be read.
	 */
	public static boolean CheckQEmuDriverFile() {
		try {
			// The whole file is read and decoded as UTF-8, so the name matching anywhere in it, on
			// any line, counts.
			return new String(Files.readAllBytes(Paths.get("/proc/tty/drivers")), StandardCharsets.UTF_8).contains("goldfish");
		} catch (IOException e) {
			return false;
		}
	}
}
