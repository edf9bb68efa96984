/*
 * c calls both methods on the main thread, the log first and then the report.
 */
package com.s.netease.LDNetDiagnoService;

import com.s.core.entity.ReportData;

/** Told of a network diagnosis' progress and, on the main thread, of its result. */
public interface b {
    void OnNetDiagnoUpdated(String log);

    void OnNetDiagnoFinished(ReportData reportData);
}
