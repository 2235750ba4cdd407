package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWFileUtils;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.IFilePollerOperations;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import org.gxml.sa.GxProcessingContext;

/**
 * A File Poller that saw a change: the file's folder is served with the change as operation
 * (onCreate, onModify, onRemove). A file activity that made the change is its caller.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BWFilePollerHandler extends BWBaseHandler {

    private final String prefix;
    private final Class operations;

    public BWFilePollerHandler() {
        this("on", IFilePollerOperations.class);
    }

    protected BWFilePollerHandler(String prefix, Class operations) {
        super(EndpointGenre.BW_FILE_POLLER, ServiceGenre.REMOTE_OBJECT);
        this.prefix = prefix;
        this.operations = operations;
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        BWFileUtils.FileEventInfo event = BWFileUtils.getFileEventInfo(input.getInput(), gpc);
        describe(info, InvocationInfo.CLIENT_SERVER, operations,
                prefix + Character.toUpperCase(event.action.charAt(0)) + event.action.substring(1),
                BWFileHandler.getServiceName(event.fileName));
        info.put(BWConsts.CDI, BWFileUtils.removeFileCDI(BWFileUtils.getNormFileName(event.fileName)));
        return input.getContent();
    }

    protected CallerDependencyInfo getCDI(InvocationInfo info) {
        CallerDependencyInfo cdi = (CallerDependencyInfo) info.get(BWConsts.CDI);
        return cdi != null ? cdi : super.getCDI(info);
    }
}
