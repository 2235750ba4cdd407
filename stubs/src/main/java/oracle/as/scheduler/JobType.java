// Stand-in for the job scheduler's job type: only its execution type enum.
package oracle.as.scheduler;

public class JobType {
    public enum ExecutionType {
        JAVA_TYPE;

        public String value() {
            return name();
        }
    }
}
