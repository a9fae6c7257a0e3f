/*
 * Two immutable event holders: CodeEvent pairs an int code with a typed payload, and SourceEvent
 * pairs a code with a source string.
 */
package com.lorvono.fast.junkmaster.e;

public class AppEvents {

    public static class CodeEvent<T> {
        public final int code;
        private final T data;

        public CodeEvent(int code, T data) {
            this.code = code;
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public static class SourceEvent {
        public final int code;
        public final String source;

        public SourceEvent(int code, String source) {
            this.code = code;
            this.source = source;
        }
    }
}
