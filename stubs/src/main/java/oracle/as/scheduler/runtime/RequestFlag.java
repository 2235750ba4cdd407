// Stand-in for the job scheduler's request flag: the constant the project tests.
package oracle.as.scheduler.runtime;

public enum RequestFlag {
    Asynchronous
}
