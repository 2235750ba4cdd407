// Stand-in for the application server's TP-monitor connector's reply: holds the text it is given.
package weblogic.wtc.jatmi;

public class Reply {
    private final String text;

    public Reply(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
