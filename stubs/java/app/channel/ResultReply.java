// Stand-in for a Flutter plugin's pending-reply holder (renamed app.channel.ResultReply): only the members this project calls.
package app.channel;

import io.flutter.plugin.common.MethodChannel;

public class ResultReply {
    public MethodChannel.Result result;
}
