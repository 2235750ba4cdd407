// Stand-in for the application server's TP-monitor connector's message header: holds its meta control message.
package weblogic.wtc.jatmi;

public class tfmh {
    public tcm meta;

    public tfmh(tcm meta) {
        this.meta = meta;
    }
}
