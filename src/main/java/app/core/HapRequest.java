/*
 * A small request holder shared by two users: a load (its data source, data spec and the parser
 * of the loaded data) and an AudioTrack routing listener (the handler routing reports go to, the
 * HdmiHolder of the registration and the owner whose handler follows the device).
 */
package app.core;

public final class HapRequest {
    public Object dataSource;
    public Object dataSpec;
    public Object parser;
    public Object handler;
    public Object hdmi;
    public Object owner;
}
