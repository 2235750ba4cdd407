// Stand-in for the job scheduler's metadata id: a package part and a name part.
package oracle.as.scheduler;

public interface MetadataObjectId {
    String getPackagePart();

    String getNamePart();
}
