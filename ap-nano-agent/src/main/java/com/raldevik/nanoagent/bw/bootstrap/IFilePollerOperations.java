/*
 * Notification hooks for files created, modified or removed under a root, by relative path.
 */
package com.raldevik.nanoagent.bw.bootstrap;

public interface IFilePollerOperations {
    void onCreate(final String root, final String relativePath);

    void onModify(final String root, final String relativePath);

    void onRemove(final String root, final String relativePath);
}
