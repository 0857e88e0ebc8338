/*
 * Holds a listener and a pending SwitchTask; clear drops the listener first, then runs the task
 * once and discards it.
 */
package app.core;

public final class ListenerRequestHolder 
{
    public ResultCallback2 listener;
    public SwitchTask request;

    public final void clear() 
    {
        this.listener = null;

        SwitchTask request2 = this.request;

        if (request2 != null) {
            request2.run();
        }
        this.request = null;
    }
}
