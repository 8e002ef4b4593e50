// Stand-in for a library's message handler, an android.os.Handler: only the members this project
// calls (sendEmptyMessage comes from Handler).
package messaging;

import android.os.Handler;

public class MessageHandler extends Handler {
}
