// Stand-in for the application server's TP-monitor connector's typed control message: holds its body.
package weblogic.wtc.jatmi;

public class tcm {
    public Object body;

    public tcm(Object body) {
        this.body = body;
    }
}
