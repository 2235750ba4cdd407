// Stand-in for the maker's trace helpers: a text buffer that indents its lines.
package com.raldevik.util.nanoagent;

public final class Traces {
    private Traces() {
    }

    public static class BufferTrace {
        private final StringBuilder buf = new StringBuilder();
        private int level;
        private boolean lineStart = true;

        public BufferTrace out(String s) {
            if (lineStart)
                for (int i = 0; i < level; i++)
                    buf.append("    ");
            buf.append(s);
            lineStart = false;
            return this;
        }

        public BufferTrace outn(String s) {
            out(s);
            buf.append('\n');
            lineStart = true;
            return this;
        }

        /** One level deeper (true) or back up (false), from the next line on. */
        public void indent(boolean in) {
            level = Math.max(0, level + (in ? 1 : -1));
        }

        public String toString() {
            return buf.toString();
        }
    }
}
