package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWFileUtils;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.IFileOperations;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.io.File;

import org.gxml.sa.GxProcessingContext;

/**
 * A file activity that changes a file (create, write, copy, rename, remove): the target's folder is
 * served with the change as operation, told before the activity runs. Reads and lists change nothing
 * and are not reported. The call is kept under the target's name for the poller that sees the change.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BWFileHandler extends BWBaseHandler {

    public BWFileHandler() {
        super(EndpointGenre.BW_FILE, ServiceGenre.REMOTE_OBJECT);
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        BWFileUtils.FileOperationInfo operation = BWFileUtils.getFileOperationInfo(input.getInput(), gpc);
        if (operation.target == null) {
            return null;
        }
        BWFileUtils.preprocessFileOperationInfo(operation);
        info.put(BWConsts.FILE_OPERATION_INFO, operation);
        describe(info, InvocationInfo.CLIENT_SERVER, IFileOperations.class, operation.target.action,
                getServiceName(operation.target.fileName));
        return input.getContent();
    }

    /**
     * The folder of the file, e.g. _tmp_bw_in for /tmp/bw/in/order.txt.
     */
    static String getServiceName(String fileName) {
        return BWFileUtils.getServiceName(new File(fileName).getAbsoluteFile().getParent());
    }

    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext)
            throws Throwable {
        IRequestMessage request = super.createRequestMessage(info, requestPContext);
        BWFileUtils.FileOperationInfo operation = (BWFileUtils.FileOperationInfo) info.get(BWConsts.FILE_OPERATION_INFO);
        BWFileUtils.storeFileCDI(BWFileUtils.getNormFileName(operation.target.fileName),
                calculateToCDI(request, ((MessageServiceBase) info.getService()).getAgentConfiguration()));
        return request;
    }
}
