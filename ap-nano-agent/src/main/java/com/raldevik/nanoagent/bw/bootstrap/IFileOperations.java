/*
 * Callbacks for a file created, modified or removed, given root and relative path.
 */
package com.raldevik.nanoagent.bw.bootstrap;

public interface IFileOperations {
    void create(final String root, final String relativePath);

    void modify(final String root, final String relativePath);

    void remove(final String root, final String relativePath);
}
