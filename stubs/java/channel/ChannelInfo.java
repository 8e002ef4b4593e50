// Stand-in for a list of preview entries shared between threads (renamed channel.ChannelInfo).
package channel;

import java.util.ArrayList;

public class ChannelInfo {
    /** The entries (preview.PreviewMode); lock the list to change it. */
    public final ArrayList<Object> entries = new ArrayList<>();
}
