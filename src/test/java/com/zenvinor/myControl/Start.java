/*
 * Command-line entry that runs StartRun through JUnit, prints each failure's trace and exits with
 * 0 on success or 1 otherwise. With exactly three arguments, it first hands them to StartRun as
 * system properties; any other count is run as none.
 */
package com.zenvinor.myControl;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command: runs the app under Robolectric the way Android starts it (the manifest's
 * Application, then its launcher Activity) and writes a PNG of the screen it shows to target/.
 * Arguments: none, or URL USER PASSWORD to log in (see StartRun).
 */
public final class Start {
    public static void main(String[] args) {
        if (args.length == 3) {
            System.setProperty("start.url", args[0]);
            System.setProperty("start.user", args[1]);
            System.setProperty("start.password", args[2]);
        }
        Result result = JUnitCore.runClasses(StartRun.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
