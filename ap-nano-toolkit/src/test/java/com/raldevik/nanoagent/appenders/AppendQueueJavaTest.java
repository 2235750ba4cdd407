package com.raldevik.nanoagent.appenders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldevik.cpop.types.impl.LostMessageStatus;
import com.raldevik.nanoagent.messaging.core.ObserverReportStatus;

import org.junit.Test;

public class AppendQueueJavaTest {

    @Test
    public void fullQueueDropsTheOldestAndTheNextReadCountsThemForTheStatusReport() throws Exception {
        AppendQueueJava queue = new AppendQueueJava(10);
        queue.setNoLoss(false);
        for (int i = 0; i < 15; i++) {
            queue.logIt("entry " + i);
        }
        assertNull(queue.getReportStatus());
        assertEquals("entry 5", queue.readNext(false));
        LostMessageStatus lost = ((ObserverReportStatus.ReportLostMessage) queue.getReportStatus()).getLostMessageStatus();
        assertEquals(5, lost.getCountLost());
        assertEquals(5, lost.getTotalCountLost());
        assertNull(queue.getReportStatus());
    }
}
