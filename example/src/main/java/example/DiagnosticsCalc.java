package example;

/** The application class of the aw job, woven by AspectWerkz at load time. */
public class DiagnosticsCalc {

    public int add(int a, int b) {
        if (a < 0) {
            throw new IllegalArgumentException("negative");
        }
        return a + b;
    }
}
