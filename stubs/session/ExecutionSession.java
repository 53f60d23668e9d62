// Stand-in for an FFmpegKit session, the native media engine's unit of work, which no registry
// here serves; it carries nothing, as the library only hands it on to FFmpegKitConfig.
package session;

public class ExecutionSession {
}
