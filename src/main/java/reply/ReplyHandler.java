package reply;

import channel.MethodResult;

/** A method-call result that can also be answered with no result at all. */
public interface ReplyHandler extends MethodResult {
    void noResult();
}
