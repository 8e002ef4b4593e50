// Stand-in for androidx.hardware's record of a sync fence held too long (renamed sync.FenceRecord): its fd and
// signal time.
package sync;

public final class FenceRecord {
    public final int fd;
    public final long signalTime;

    public FenceRecord(int fd, long signalTime) {
        this.fd = fd;
        this.signalTime = signalTime;
    }
}
