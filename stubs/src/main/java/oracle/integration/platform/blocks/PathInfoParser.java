// Stand-in for the SOA platform's endpoint path parser: reads "<composite>/<service>[/<component>/<reference>]".
package oracle.integration.platform.blocks;

public class PathInfoParser {
    private final PathInfo pathInfo;

    public PathInfoParser(String path) {
        String[] parts = path.replaceFirst("^/+", "").split("/");
        pathInfo = new PathInfo(part(parts, 0), part(parts, 1), part(parts, 2), part(parts, 3));
    }

    private static String part(String[] parts, int i) {
        return i < parts.length && parts[i].length() > 0 ? parts[i] : null;
    }

    public PathInfo getPathInfo() {
        return pathInfo;
    }
}
