// Stand-in for the job scheduler's metadata id: splits "<package>/<name>" at the last slash.
package oracle.as.scheduler.metadata;

import oracle.as.scheduler.MetadataObjectId;

public class MetadataObjectIdImpl implements MetadataObjectId {
    private final String packagePart;
    private final String namePart;

    public MetadataObjectIdImpl(String id) {
        int slash = id.lastIndexOf('/');
        packagePart = slash < 0 ? null : id.substring(0, slash + 1);
        namePart = id.substring(slash + 1);
    }

    public String getPackagePart() {
        return packagePart;
    }

    public String getNamePart() {
        return namePart;
    }
}
