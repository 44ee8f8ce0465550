// Stand-in for the Kotlin runtime (kotlin.random.FallbackThreadLocalRandom, renamed stacktrace.DefaultStackTraceFactory): a type only; nothing uses it.
package stacktrace;

public class DefaultStackTraceFactory extends StackTraceFactory {
}
