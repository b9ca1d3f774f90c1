/*
 * Callback contract through which a report event of type PTS_ReportFormat.ePTS_ReportEvent is
 * delivered.
 */
package com.renvovia.pts.tracerplus.reporting;

public interface PTS_iReportSendEvent
{
    void HandleReportEvent(PTS_ReportFormat.ePTS_ReportEvent eReportEvent);

}
