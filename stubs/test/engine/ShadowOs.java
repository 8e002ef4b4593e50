// Part of the native engine stand-in's test environment: stands in for the device's POSIX file
// calls (android.system.Os open, close, fstat, lstat, stat, fsync, getuid) under Robolectric,
// whose own Os ignores O_CREAT/O_EXCL/O_NOFOLLOW, reports st_mode 0, fails with EIO instead of
// ENOENT and cannot open a directory. Done with java.nio on the host file system, so
// AndroidAnnotationCipher and SealedAnnotationStore run as on a device. sysconf and lseek stay
// Robolectric's (org.robolectric.shadows.ShadowOs, which this shadow replaces).
package engine;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(android.system.Os.class)
public class ShadowOs {
    /** What an open descriptor refers to: its path, and the file it holds open (null: a directory). */
    private static final class Open {
        final Path path;
        final RandomAccessFile file;

        Open(Path path, RandomAccessFile file) {
            this.path = path;
            this.file = file;
        }
    }

    private static final Map<FileDescriptor, Open> open = new IdentityHashMap<>();

    @Implementation
    protected static FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        Path p = Path.of(path);
        boolean create = (flags & OsConstants.O_CREAT) != 0;
        int access = flags & OsConstants.O_ACCMODE;
        try {
            if ((flags & OsConstants.O_NOFOLLOW) != 0 && Files.isSymbolicLink(p)) throw new ErrnoException("open", OsConstants.ELOOP);
            if (create && (flags & OsConstants.O_EXCL) != 0) {
                // Atomic create-exclusive, with the requested permission bits (file mode bits only).
                Files.createFile(p, PosixFilePermissions.asFileAttribute(permissions(mode)));
            } else if (create && !Files.exists(p, LinkOption.NOFOLLOW_LINKS)) {
                try {
                    Files.createFile(p, PosixFilePermissions.asFileAttribute(permissions(mode)));
                } catch (FileAlreadyExistsException raced) {
                    // Created by someone else in between: open it as it is, like O_CREAT does.
                }
            }
            if (!Files.exists(p)) throw new ErrnoException("open", OsConstants.ENOENT);
            if (Files.isDirectory(p)) {
                if (access != OsConstants.O_RDONLY) throw new ErrnoException("open", OsConstants.EISDIR);
                // Unlike Os.open, which returns a real descriptor for a directory, this gives a
                // new FileDescriptor with no descriptor behind it, so valid() is false and only
                // this shadow's fstat, fsync and close accept it.
                FileDescriptor fd = new FileDescriptor();
                synchronized (open) { open.put(fd, new Open(p, null)); }
                return fd;
            }
            // O_WRONLY still opens with "rw", so a file the caller may write but not read fails
            // here. RandomAccessFile reports that as FileNotFoundException, which errno maps to
            // EIO, where Os.open gives EACCES.
            RandomAccessFile file = new RandomAccessFile(p.toFile(), access == OsConstants.O_RDONLY ? "r" : "rw");
            if ((flags & OsConstants.O_TRUNC) != 0 && access != OsConstants.O_RDONLY) file.setLength(0);
            // O_APPEND only moves the starting offset to the end of the file; unlike the real
            // flag, it does not force later writes to the end.
            if ((flags & OsConstants.O_APPEND) != 0) file.seek(file.length());
            FileDescriptor fd = file.getFD();
            synchronized (open) { open.put(fd, new Open(p, file)); }
            return fd;
        } catch (IOException e) {
            throw errno("open", e);
        }
    }

    @Implementation
    protected static void close(FileDescriptor fd) throws ErrnoException {
        Open item;
        synchronized (open) { item = open.remove(fd); }
        if (item == null) {
            // Not from this open() (a stream's or a ParcelFileDescriptor's): closed through a stream.
            if (fd == null || !fd.valid()) throw new ErrnoException("close", OsConstants.EBADF);
            try {
                new java.io.FileInputStream(fd).close();
            } catch (IOException e) {
                throw errno("close", e);
            }
            return;
        }
        // A stream built on the descriptor may have closed it already; closing again is harmless.
        try {
            if (item.file != null) item.file.close();
        } catch (IOException e) {
            throw errno("close", e);
        }
    }

    @Implementation
    protected static StructStat fstat(FileDescriptor fd) throws ErrnoException {
        // Unlike Os.fstat, which reads the open file itself, this stats the path recorded at open,
        // so a file renamed or replaced since then gives other results or ENOENT.
        return stat("fstat", known(fd, "fstat").path, true);
    }

    @Implementation
    protected static StructStat stat(String path) throws ErrnoException {
        return stat("stat", Path.of(path), true);
    }

    @Implementation
    protected static StructStat lstat(String path) throws ErrnoException {
        return stat("lstat", Path.of(path), false);
    }

    @Implementation
    protected static void fsync(FileDescriptor fd) throws ErrnoException {
        Open item = known(fd, "fsync");
        try {
            if (item.file != null) {
                item.file.getFD().sync();
            } else {
                try (FileChannel directory = FileChannel.open(item.path, StandardOpenOption.READ)) {
                    directory.force(true);
                }
            }
        } catch (IOException e) {
            throw errno("fsync", e);
        }
    }

    @Implementation
    protected static int getuid() {
        return (int) new com.sun.security.auth.module.UnixSystem().getUid();
    }

    @Implementation
    protected static long sysconf(int name) {
        return (Long) robolectric("sysconf", new Class<?>[] {int.class}, name);
    }

    @Implementation
    protected static long lseek(FileDescriptor fd, long offset, int whence) {
        return (Long) robolectric("lseek", new Class<?>[] {FileDescriptor.class, long.class, int.class}, fd, offset, whence);
    }

    private static Object robolectric(String name, Class<?>[] types, Object... arguments) {
        try {
            Method method = org.robolectric.shadows.ShadowOs.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Open known(FileDescriptor fd, String call) throws ErrnoException {
        Open item;
        synchronized (open) { item = open.get(fd); }
        if (item == null) throw new ErrnoException(call, OsConstants.EBADF);
        return item;
    }

    private static StructStat stat(String call, Path path, boolean follow) throws ErrnoException {
        LinkOption[] options = follow ? new LinkOption[0] : new LinkOption[] {LinkOption.NOFOLLOW_LINKS};
        try {
            Map<String, Object> a = Files.readAttributes(path, "unix:*", options);
            // Times are whole seconds, st_blksize is always 4096 and st_blocks comes from the
            // size, where a device reports sub-second times, the file system's block size and the
            // blocks actually allocated.
            return new StructStat(
                    ((Number) a.get("dev")).longValue(), ((Number) a.get("ino")).longValue(),
                    ((Number) a.get("mode")).intValue(), ((Number) a.get("nlink")).longValue(),
                    ((Number) a.get("uid")).intValue(), ((Number) a.get("gid")).intValue(),
                    ((Number) a.get("rdev")).longValue(), ((Number) a.get("size")).longValue(),
                    seconds(a.get("lastAccessTime")), seconds(a.get("lastModifiedTime")),
                    seconds(a.get("ctime")), 4096, (((Number) a.get("size")).longValue() + 511) / 512);
        } catch (IOException e) {
            throw errno(call, e);
        }
    }

    private static long seconds(Object time) {
        return ((java.nio.file.attribute.FileTime) time).toMillis() / 1000;
    }

    private static Set<PosixFilePermission> permissions(int mode) {
        Set<PosixFilePermission> set = EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] bits = {
            PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
            PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
            PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ,
        };
        for (int i = 0; i < bits.length; i++) if ((mode & (1 << i)) != 0) set.add(bits[i]);
        return set;
    }

    /**
     * Any failure not matched below becomes EIO, where Os reports the system's own errno, such as
     * ENOSPC or EISDIR.
     */
    private static ErrnoException errno(String call, IOException e) {
        int code;
        if (e instanceof NoSuchFileException) code = OsConstants.ENOENT;
        else if (e instanceof FileAlreadyExistsException) code = OsConstants.EEXIST;
        else if (e instanceof AccessDeniedException) code = OsConstants.EACCES;
        else if (e instanceof NotDirectoryException) code = OsConstants.ENOTDIR;
        else if (e instanceof FileSystemException && String.valueOf(((FileSystemException) e).getReason()).contains("symbolic")) code = OsConstants.ELOOP;
        else code = OsConstants.EIO;
        ErrnoException error = new ErrnoException(call, code);
        error.initCause(e);
        return error;
    }
}
