// Stand-in for the Kotlin runtime (kotlin.random.Random, renamed stacktrace.StackTraceFactory): a type only; nothing uses it.
package stacktrace;

public abstract class StackTraceFactory {
}
