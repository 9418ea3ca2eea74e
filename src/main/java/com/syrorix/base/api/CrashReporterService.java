package com.syrorix.base.api;

/**
 * The crash service as the crash reporter names it; its call (reportCrash, POST
 * api/crash/client/report) is declared by the interface CrashReporter beside it.
 */
public interface CrashReporterService extends CrashReporter {
}
