// Stand-in for the application server's TP-monitor connector's call failure: holds its message and the reply it came with.
package weblogic.wtc.jatmi;

public class TPException extends Exception {
    private final Reply replyRtn;

    public TPException(String message, Reply replyRtn) {
        super(message);
        this.replyRtn = replyRtn;
    }

    public Reply getReplyRtn() {
        return replyRtn;
    }
}
