// Stand-in for the job scheduler's failure cause: the constant the project tests; its description is its name.
package oracle.as.scheduler;

public enum Cause {
    NON_TERMINAL;

    public String getDescription() {
        return name();
    }
}
