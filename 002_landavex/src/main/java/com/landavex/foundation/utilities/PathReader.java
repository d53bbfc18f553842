/*
 * Finds the executable search path once and caches it in a static field for later calls. On
 * Windows it reads the PATH variable; elsewhere it runs the shell named by SHELL with echo $PATH,
 * and falls back to the PATH variable when SHELL is unset or the shell cannot be started.
 */
package com.landavex.foundation.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A class to find the correct path.
 */
public final class PathReader {

    private PathReader() {
    }

    private static String PATH = null;

    public static String readPathFromEnvironment() {
        if (PATH != null) return PATH;

        if (Platform.isWindows()) {
            PATH = System.getenv("PATH");
        } else {
            String shell = System.getenv("SHELL");
            if (shell == null) {
                // If shell not set, default to PATH variable...
                PATH = System.getenv("PATH");
            } else {
                ProcessBuilder pb = new ProcessBuilder(shell, "-c", "echo $PATH");
                try {
                    Process p = pb.start();
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                        // Only the first line of the shell output is taken as the path.
                        PATH = in.readLine();
                        p.waitFor();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                } catch (IOException e) {
                    PATH = System.getenv("PATH");
                }
            }
        }
        return PATH;
    }
}
